/**
 * Receives the effects a dialog command applies; they wait in pool until they are run.
 */
public final class Container
{
    public Pool pool;

    public Container()
    {
        this.pool = new Pool(8);
    }
}
