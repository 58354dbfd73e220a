/**
 * Holds the state of one purchase check: identifiers read from properties, three 8-byte
 * timestamps, and the mode, retries, code and version that GameScreen restores from a 25-byte
 * stored entry, plus the status it advances each frame and the reply payload with its fill length.
 * The constructor fills the three identifiers through decodeBuffer, marks every timestamp unset
 * and builds the record-store name.
 */
public final class PurchaseRecord
{
    public int userAssetId;          // -1 if unset
    public Bytes sellableId;         // from resource key "Subscription_SellableEntityId"
    public byte[] startTime;         // 8-byte timestamp
    public byte[] endTime;           // 8-byte timestamp
    public byte retries;
    public byte mode;
    public byte[] token;             // 8-byte request timestamp
    public short status;
    public MenuState session;
    public byte[] payload;
    public int length;               // payload length
    public byte version;
    public Bytes deviceId;           // from resource key "CarrierDeviceId"
    public Bytes checkUrl;           // from resource key "PurchaseAct_CheckURL"
    public Bytes buffer;             // record name: given prefix followed by "_cap"
    public byte code;

    public PurchaseRecord(Bytes prefix)
    {
        super();
        // userAssetId -1 keeps uaid out of the check URL, and status 7 sends
        // GameScreen.interpolate into its request-polling path.
        this.userAssetId = -1;
        this.status = 7;
        this.session = new MenuState();
        this.deviceId = new Bytes();
        this.sellableId = new Bytes();
        this.checkUrl = new Bytes();
        this.buffer = new Bytes();
        this.version = 1;
        Bytes deviceIdTarget = this.deviceId;
        Bytes deviceIdKey = GameScreen2.toBytes("CarrierDeviceId");
        Bytes deviceIdValue = GameScreen2.getProperty(deviceIdKey);
        GameState.decodeBuffer(deviceIdValue, deviceIdTarget);
        Bytes sellableIdTarget = this.sellableId;
        Bytes sellableIdKey = GameScreen2.toBytes("Subscription_SellableEntityId");
        Bytes sellableIdValue = GameScreen2.getProperty(sellableIdKey);
        GameState.decodeBuffer(sellableIdValue, sellableIdTarget);
        Bytes checkUrlTarget = this.checkUrl;
        Bytes checkUrlKey = GameScreen2.toBytes("PurchaseAct_CheckURL");
        Bytes checkUrlValue = GameScreen2.getProperty(checkUrlKey);
        GameState.decodeBuffer(checkUrlValue, checkUrlTarget);
        // Each timestamp starts at -1; GameScreen replaces an endTime of -1 with the current time,
        // and a startTime of -1 gives an elapsed time beyond either default limit.
        this.startTime = new byte[8];
        byte[] startTime = this.startTime;
        GameScreen2.writeLong(startTime, -1L, 0);
        this.endTime = new byte[8];
        byte[] endTime = this.endTime;
        GameScreen2.writeLong(endTime, -1L, 0);
        this.token = new byte[8];
        byte[] token = this.token;
        GameScreen2.writeLong(token, -1L, 0);
        Bytes bufferTarget = this.buffer;
        Bytes empty = new Bytes();
        GameState.decodeBuffer(empty, bufferTarget);
        GameScreen2.append(prefix.data, this.buffer);
        Bytes suffixTarget = this.buffer;
        Bytes suffix = GameScreen2.toBytes("_cap");
        GameScreen2.append(suffix.data, suffixTarget);
    }
}
