import java.util.Vector;

public final class AppContext
{
    public Entity gameScreen; 
    public ScrabbleApp quitApp; 
    public Entity audio; 
    public Initializer input; 
    public GameScreen scene;
    public Entity menuScreen;
    public int frameCount;
    public Vector listeners;
    
    /**
     * listeners starts with capacity 0 and grows 32 slots at a time.
     */
    public AppContext() {
        this.listeners = new Vector(0, 32);
    }
}
