/**
 * Calls remapKey on the context's scene for the pairs (20,5), (26,5), (22,6), (23,6) and (27,6),
 * so the scene must already exist.
 */
public final class Initializer
{
    public Initializer() {
        GameState.remapKey(20, 5, GameScreen2.context.scene);  
        GameState.remapKey(26, 5, GameScreen2.context.scene);  
        GameState.remapKey(22, 6, GameScreen2.context.scene);
        GameState.remapKey(23, 6, GameScreen2.context.scene);
        GameState.remapKey(27, 6, GameScreen2.context.scene);
    }
}
