/**
 * Base of the tables a font or sprite set reads its characters or frames from (Buffers).
 */
public abstract class Base
{
}
