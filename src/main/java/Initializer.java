/**
 * Construction sends five state codes to the current scene, so GameScreen2.context.scene must be
 * set first.
 */
public final class Initializer
{
    public Initializer() {
        GameState.sendState(20, 5, GameScreen2.context.scene);  
        GameState.sendState(26, 5, GameScreen2.context.scene);  
        GameState.sendState(22, 6, GameScreen2.context.scene);
        GameState.sendState(23, 6, GameScreen2.context.scene);
        GameState.sendState(27, 6, GameScreen2.context.scene);
    }
}
