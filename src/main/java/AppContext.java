import java.util.Vector;

public final class AppContext
{
    public Entity soundPool; 
    public ScrabbleApp app; 
    public Entity audio; 
    public Initializer initializer; 
    public GameScreen scene;
    public Entity menuScreen;
    public int randomSeed;
    public Vector loadQueue;
    
    /**
     * loadQueue starts with capacity 0 and grows 32 slots at a time.
     */
    public AppContext() {
        this.loadQueue = new Vector(0, 32);
    }
}
