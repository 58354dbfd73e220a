/*
 * Base with empty update and animation hooks that subclasses may override.
 */
package unnamed;

public class Component {
    public void onUpdate(int time, int step) {
    }

    public void updateAnim(int type, boolean isBlocking, Animator actor) {
    }
}
