/**
 * Construction sends five state codes to the current scene, so GameScreen2.context.scene must be
 * set first.
 */
public final class Initializer
{
    public Initializer() {
        GameState.setScreenSlot(20, 5, GameScreen2.context.scene);  
        GameState.setScreenSlot(26, 5, GameScreen2.context.scene);  
        GameState.setScreenSlot(22, 6, GameScreen2.context.scene);
        GameState.setScreenSlot(23, 6, GameScreen2.context.scene);
        GameState.setScreenSlot(27, 6, GameScreen2.context.scene);
    }
}
