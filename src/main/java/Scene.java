/**
 * Base of the purchase session (MenuState).
 */
public class Scene
{
}
