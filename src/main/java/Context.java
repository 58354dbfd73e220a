/**
 * Holds a single owning Style reference and nothing else.
 */
public final class Context
{
    public Style owner;
}
