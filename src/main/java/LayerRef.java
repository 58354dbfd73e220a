/**
 * Holds one Shape reference, set at construction.
 */
public final class LayerRef
{
    public Shape layer;
    
    public LayerRef(final Shape layer) {
        this.layer = layer;
    }
}
