/**
 * The values the "MoreGames" properties are compared with: the MoreGames_Impl kinds (no link, static
 * page, link, link with static fallback), compared in lower case, and the two values of
 * MoreGames_WAP_URI that mean no link is set.
 */
public final class Tokens
{
    public Bytes noneKey;
    public Bytes staticKey;
    public Bytes wapKey;
    public Bytes wapStaticKey;
    public Bytes nullText;
    public Bytes emptyText;

    public Tokens()
    {
        this.noneKey = GameScreen2.toBytes("none");
        this.staticKey = GameScreen2.toBytes("static");
        this.wapKey = GameScreen2.toBytes("wap");
        this.wapStaticKey = GameScreen2.toBytes("wapstatic");
        this.nullText = GameScreen2.toBytes("NULL");
        this.emptyText = GameScreen2.toBytes("");
    }
}
