/**
 * The BufferedStreamThread is created with the scene and is not started here.
 */
public final class MenuState extends Scene
{
    public BufferedStreamThread resources;
    
    public MenuState() {
        this.resources = new BufferedStreamThread();
    }
}
