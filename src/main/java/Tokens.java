/**
 * The values the "MoreGames" properties are compared with: the MoreGames_Impl kinds (no link, static
 * page, link, link with static fallback), compared in lower case, and the two values of
 * MoreGames_WAP_URI that mean no link is set.
 */
public final class Tokens
{
    public Bytes nullKey;
    public Bytes staticKey;
    public Bytes wapKey;
    public Bytes wapStaticKey;
    public Bytes nonNullText;
    public Bytes sharedTokens;

    public Tokens()
    {
        this.nullKey = GameScreen2.toBytes("none");
        this.staticKey = GameScreen2.toBytes("static");
        this.wapKey = GameScreen2.toBytes("wap");
        this.wapStaticKey = GameScreen2.toBytes("wapstatic");
        this.nonNullText = GameScreen2.toBytes("NULL");
        this.sharedTokens = GameScreen2.toBytes("");
    }
}
