/**
 * The HttpConnectionThread is created with the scene and is not started here.
 */
public final class MenuState extends Scene
{
    public HttpConnectionThread resources;
    
    public MenuState() {
        this.resources = new HttpConnectionThread();
    }
}
