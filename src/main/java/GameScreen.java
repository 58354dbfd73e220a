/**
 * Runs a screen widget whose behaviour the constructor's mode fixes: nonzero modes only initialise
 * and leave updates, input and drawing to Widget, while mode 0 sets up settings, key remaps, the
 * view style and a purchase check. That constructor skips the check, accepts a stored result still
 * inside its time limit, or sends a request built from the purchase record. interpolate then polls
 * the request each frame, reads the reply into the record's 64-byte payload, turns the status into
 * a handler command and, once the purchase source finishes or is off, detaches and stops running.
 */
public final class GameScreen extends Widget
{
    /**
     * Read by every override: 0 takes the main-screen paths, any other value defers to Widget.
     */
    public byte mode;
    public int historyTop;
    public boolean visible2;
    public boolean musicOn;
    public boolean locked2;
    public int lastKey;

    public Scroller screen;
    public Widget cursor;
    public Frame pack;
    public int level;

    public boolean soundsOn;
    public boolean running;
    public boolean ready;

    public boolean menuOpened;
    public boolean valuesOn;

    public Style view;

    public short[] pauseKeys;

    public int[] history;
    public int goal;
    public int[] scores;

    public int turnCount;
    public boolean paused;
    public GameScreen2 board;
    public boolean[] cheats;
    public Frame[] entries;

    public short[] keyMap;

    public byte transition;

    public Bytes[] bestWords;

    public Widget2 focusedWidget;
    public GameState game;
    public TextSource purchase;
    public boolean purchaseActive;
    public Entity sounds;
    public boolean vibrationOn;

    public boolean hintsOn;
    /**
     * True from mode-0 construction until interpolate sees purchase disabled with its handler off,
     * when it and running are cleared together.
     */
    public boolean finishing;
    /**
     * Gates purchase key handling and drawing; interpolate clears it while finishing once the
     * purchase handler is no longer enabled.
     */
    public boolean purchaseEnabled;

    public Widget parentView;

    /**
     * Input path for mode 0. With purchase enabled, event -120 sets the purchase item's level from
     * param and is consumed; otherwise event -109 opens the scene's menu and is consumed; every
     * other event, including -120 while purchase is disabled, falls through to Widget.onInteract.
     */
    private boolean handleSpecialKey(Widget2 source, int event, int param)
    {
        if (this.purchaseEnabled && event == -120)
        {
            // Get the current item record
            TextSource purchaseSource = this.purchase;
            // The item is found by the purchase engine's owner, the same lookup paintBoard and
            // interpolate use.
            Item item = GameScreen2.findItem(purchaseSource.engine.owner);

            // Map the key parameter to a level
            int level;
            // Params 1 to 4 give levels 0 to 3, params 5, 20 and 26 give 4, params 6 and 27 give
            // 5, and any other value gives 6; for example param 20 sets level 4 and param 7 sets
            // level 6.
            switch (param)
            {
                case 1:
                    level = 0;
                    break;
                case 2:
                    level = 1;
                    break;
                case 3:
                    level = 2;
                    break;
                case 4:
                    level = 3;
                    break;
                case 5:
                case 20:
                case 26:
                    level = 4;
                    break;
                case 6:
                case 27:
                    level = 5;
                    break;
                default:
                    level = 6;
                    break;
            }
            // Apply the level change
            item.setLevel(level);
            return true;
        }
        else
        {
            if (event == -109)
            {
                // The menu flag lives on the current scene from the shared context, not
                // necessarily on this screen.
                GameScreen stage = GameScreen2.context.scene;
                // Only a -109 arriving while the flag is clear sends -115 to the board; the flag
                // is not cleared here, so later ones are consumed without effect.
                if (!stage.menuOpened)
                {
                    GameScreen2 screen = stage.board;
                    if (screen != null)
                    {
                        GameState.dispatchEvent(screen, -115, -1, screen);
                    }
                    stage.menuOpened = true;
                }
                return true;
            }
            return super.onInteract(source, event, param);
        }
    }

    /**
     * Draw path for mode 0. Unless purchase is enabled and its handler is active it draws as a
     * plain Widget; otherwise it ignores target and draws the purchase item onto its owner style's
     * own layer.
     */
    private void paintBoard(Shape target)
    {
        if (!this.purchaseEnabled || !this.purchase.handler.enabled)
        {
            super.render(target);
            return;
        }
        TextSource purchaseSource = this.purchase;
        Item item = GameScreen2.findItem(purchaseSource.engine.owner);

        Shape shape = item.owner.painter.layer;
        // rgb holds red, green and blue components, packed below as 0xRRGGBB; for example {255,
        // 128, 0} becomes 0xFF8000.
        short[] rgb = item.owner.textColor.rgb;

        // 1. Set clip to the shape area
        ((GraphicsLayer)shape).graphics.setClip(shape.x, shape.y, shape.dx, shape.dy2);

        // 2. Fill the area with the style's text colour
        int origColor = ((GraphicsLayer)shape).graphics.getColor();
        ((GraphicsLayer)shape).graphics.setColor(rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
        ((GraphicsLayer)shape).graphics.fillRect(shape.x, shape.y, shape.dx, shape.dy2);

        // 3. Set color back to original
        ((GraphicsLayer)shape).graphics.setColor(origColor);

        // 4. Render the root widget
        LayerRef painter = item.owner.painter;
        Widget root = item.owner.root;
        if (root != null)
        {
            root.render(painter.layer);
        }

        // 5. Render visible slots
        for (int n = 0; n < item.count; n++)
        {
            // Only the first count entries of slots are in use, drawn in index order so later
            // slots paint over earlier ones.
            if (item.slots[n].visible)
            {
                item.slots[n].render(item.owner.painter);
            }
        }
    }

    /**
     * Every mode runs Widget's constructor with 1 and GameScreen2.initScreen; only mode 0 goes on
     * to build game state, and that path ends either early after disabling the purchase check or
     * after starting or skipping it.
     */
    public GameScreen(int mode)
    {
        super(1);

        this.mode = (byte)mode;
        if (mode == 0)
        {
            GameScreen2.initScreen(this);
            this.entries = new Frame[30];
            this.history = new int[32];
            this.scores = new int[9];
            Bytes[] initialBuffers = new Bytes[3];
            for (int n = 0; n < 3; n++)
            {
                initialBuffers[n] = new Bytes();
            }
            this.bestWords = initialBuffers;
            this.cheats = new boolean[3];
            this.pack = new Frame(GameScreen2.append(GameScreen2.toBytes("s").data, new Bytes()));
            this.historyTop = -1;
            this.musicOn = true;
            this.soundsOn = true;
            this.hintsOn = true;
            this.vibrationOn = true;
            this.valuesOn = true;
            this.level = 0;
            this.locked2 = false;
            this.lastKey = 0;
            this.purchase = new TextSource("Scrabble");
            this.view = new Style();
            this.finishing = true;
            this.running = true;
            this.game = new GameState(3);
            GameState.setScene(this);
            // Five remaps are registered in this order, pairing 9 with 1, 11 with 3, 13 with 4, 15
            // with 2 and 12 with 5.
            GameState.remapKey(9, 1, this);
            GameState.remapKey(11, 3, this);
            GameState.remapKey(13, 4, this);
            GameState.remapKey(15, 2, this);
            GameState.remapKey(12, 5, this);
            for (int n = 0; n < this.cheats.length; n++)
            {
                this.cheats[n] = false;
            }
            this.sounds = new Entity(this, 1);
            // the stored settings and records (record 0)
            GameState.loadState(0, this);
            // Settings are loaded first; the random seed then comes from the clock, cut to an int,
            // so it differs between launches.
            GameScreen2.context.randomSeed = (int)System.currentTimeMillis();
            // Layout resources come from frame 17 in a fixed order: the first id-6 pair becomes
            // view.font, the second view.bigFont, then id 25 gives the cursor.
            Frame layoutFrame = GameState.getFrame(17, false, this);
            ResourcePair firstBox = (ResourcePair)GameScreen2.fetchResource(6, layoutFrame);
            ResourcePair secondBox = (ResourcePair)GameScreen2.fetchResource(6, layoutFrame);
            this.cursor = (Widget)GameScreen2.fetchResource(25, layoutFrame);
            this.view.owner = this;
            Style paintStyle = this.view;
            // The painter wraps the shared GameScreen2.shape; the style's height and width are
            // read from its layer bounds at indices 3 and 2.
            LayerRef painter = new LayerRef(GameScreen2.shape);
            if (paintStyle.painter != null)
            {
                paintStyle.painter = null;
            }
            paintStyle.painter = painter;
            paintStyle.height = paintStyle.painter.layer.bounds[3];
            paintStyle.width = paintStyle.painter.layer.bounds[2];
            this.view.font = firstBox;
            this.view.bigFont = secondBox;
            new Color(255, 255, 255);
            Style colorStyle = this.view;
            colorStyle.textColor = null;
            colorStyle.textColor = new Color(0, 0, 0);
            this.view.root = this.cursor;
            Style cacheStyle = this.view;
            GameScreen2.prepare((short)0, cacheStyle.cache, cacheStyle.entries);
            // Links the purchase source and the view style both ways: the source's style is the
            // view, the style's images and label point at the record and registry, and the
            // source's context owner and handler action point at the style.
            TextSource linkSource = this.purchase;
            Style linkStyle = this.view;
            linkSource.style = linkStyle;
            linkStyle.images = linkSource.record;
            linkSource.style.label = linkSource.registry;
            linkSource.context.owner = linkStyle;
            linkSource.handler.action = linkStyle;
            // purchaseEnabled is set before the property test, so even the early exit below leaves
            // it true; interpolate clears it once the handler is off.
            this.purchaseEnabled = true;
            TextSource check = this.purchase;
            // The check is disabled only when PurchaseAct_Enable compares unequal to both "NULL"
            // and "1"; then handler command 1 is issued and the record is never read or sent. A
            // value of "NULL" or "1" goes on to the check.
            Bytes enableSetting = GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_Enable"));
            if (!GameScreen2.bytesEqual(new Bytes("NULL"), enableSetting))
            {
                Bytes enableValue = GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_Enable"));
                if (!GameScreen2.bytesEqual(GameScreen2.toBytes("1"), enableValue))
                {
                    GameState.handleCommand(1, check.handler);
                    GameState.swapPendingList(this, GameScreen2.context.scene);
                    GameState.addToQueue(this, GameScreen2.context.scene.screen);
                    return;
                }
            }
            // Status 7 sends interpolate down its request-polling path; any other status is handed
            // to packHeader there instead.
            GameState.setFlagAndClear(true, check.handler);
            PurchaseRecord record = check.record;
            record.status = 7;
            // A stored entry is loaded only if the record store exists and returns exactly 25
            // bytes; otherwise the constructor's defaults stay, with all three timestamps at -1.
            if (GameState.recordStoreExists(record.buffer))
            {
                byte[] saved = GameState.storeRecord(record.buffer, null, 0, false);
                if (saved != null && saved.length == 25)
                {
                    record.version = saved[0];
                    record.code = saved[1];
                    GameScreen2.writeLong(record.startTime, GameState.readLong(saved, 2), 0);
                    GameScreen2.writeLong(record.endTime, GameState.readLong(saved, 10), 0);
                    // Bytes 19 to 22 form a big-endian int, each masked with 0xFF to drop sign
                    // extension; bytes 0, 0, 1, 0xFF give 511.
                    record.userAssetId = (saved[19] & 0xFF) << 24 | (saved[20] & 0xFF) << 16 | (saved[21] & 0xFF) << 8 | (saved[22] & 0xFF);
                    record.mode = saved[23];
                    record.retries = saved[24];
                }
            }
            // An endTime still at the unset value -1 is replaced with the current time.
            if (GameState.readLong(record.endTime, 0) == -1L)
            {
                GameScreen2.writeLong(record.endTime, System.currentTimeMillis(), 0);
            }
            // Decide whether the stored purchase state has expired and must be checked again
            boolean needsCheck;
            // A network check is skipped only when PurchaseAct_USE_RMS is non-empty and not "no",
            // the stored mode is nonzero, and the time since startTime is within that mode's
            // limit; every other case sets needsCheck.
            if (GameScreen2.length(GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_USE_RMS")).data) != 0)
            {
                Bytes useRms = GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_USE_RMS"));
                if (!GameScreen2.bytesEqual(GameScreen2.toBytes("no"), useRms))
                {
                    if (record.mode != 0)
                    {
                        // For example mode 1 with the default limit and a startTime 25 hours ago
                        // gives elapsed 90000000 ms, above 86400000, so a check is needed.
                        long elapsed = System.currentTimeMillis() - GameState.readLong(record.startTime, 0);
                        long limit;
                        if (record.mode == 2)
                        {
                            // Mode 2's limit comes from PurchaseAct_OneTimeCheck when it is not
                            // "NULL", else 2678400000 ms (31 days); Long.parseLong throws
                            // NumberFormatException for a non-numeric value, which leaves the
                            // constructor.
                            Bytes setting = new Bytes(GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_OneTimeCheck")));
                            if (!GameScreen2.bytesEqual(new Bytes("NULL"), setting))
                            {
                                Bytes value = new Bytes(setting.data);
                                limit = Long.parseLong(GameState.readString(value, 0, GameScreen2.length(value.data)));
                            }
                            else
                            {
                                limit = 2678400000L;
                            }
                        }
                        else if (record.mode == 1)
                        {
                            // Mode 1's limit comes from PurchaseAct_TimeToAdd in the same way,
                            // defaulting to 86400000 ms (24 hours).
                            Bytes setting = new Bytes(GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_TimeToAdd")));
                            if (!GameScreen2.bytesEqual(new Bytes("NULL"), setting))
                            {
                                Bytes value = new Bytes(setting.data);
                                limit = Long.parseLong(GameState.readString(value, 0, GameScreen2.length(value.data)));
                            }
                            else
                            {
                                limit = 86400000L;
                            }
                        }
                        else
                        {
                            limit = 0L;
                        }
                        if (elapsed <= limit)
                        {
                            needsCheck = false;
                        }
                        else
                        {
                            needsCheck = true;
                        }
                    }
                    else
                    {
                        needsCheck = true;
                    }
                }
                else
                {
                    needsCheck = true;
                }
            }
            else
            {
                needsCheck = true;
            }
            if (needsCheck)
            {
                // A fresh 64-byte payload with zero length receives the reply, and token is
                // stamped with now so interpolate can time the request out.
                record.payload = null;
                record.payload = new byte[64];
                record.length = 0;
                GameScreen2.writeLong(record.token, System.currentTimeMillis(), 0);
                MenuState session = record.session;
                // The query is built onto a new Bytes made from checkUrl; for example sellId S,
                // deviceId D and userAssetId 42 give checkUrl?sellId=S&subNo=D&uaid=42&demo=true.
                Bytes url = new Bytes(record.checkUrl);
                GameScreen2.append(GameScreen2.toBytes("?").data, url);
                GameScreen2.append(GameScreen2.toBytes("sellId=").data, url);
                GameScreen2.append(record.sellableId.data, url);
                // subNo is added only for a non-empty deviceId, and uaid only when userAssetId is
                // not -1.
                if (GameScreen2.length(record.deviceId.data) > 0)
                {
                    GameScreen2.append(GameScreen2.toBytes("&").data, url);
                    GameScreen2.append(GameScreen2.toBytes("subNo=").data, url);
                    GameScreen2.append(record.deviceId.data, url);
                }
                if (record.userAssetId != -1)
                {
                    GameScreen2.append(GameScreen2.toBytes("&").data, url);
                    GameScreen2.append(GameScreen2.toBytes("uaid=").data, url);
                    GameScreen2.append(new Bytes(record.userAssetId).data, url);
                }
                GameScreen2.append(GameScreen2.toBytes("&").data, url);
                GameScreen2.append(GameScreen2.toBytes("demo=").data, url);
                // demo is false only when PurchaseAct_DemoEnabled is non-empty and not "1"; an
                // empty property gives true.
                if (GameScreen2.length(GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_DemoEnabled")).data) != 0)
                {
                    Bytes demo = GameScreen2.getProperty(GameScreen2.toBytes("PurchaseAct_DemoEnabled"));
                    if (!GameScreen2.bytesEqual(GameScreen2.toBytes("1"), demo))
                    {
                        GameScreen2.append(GameScreen2.toBytes("false").data, url);
                    }
                    else
                    {
                        GameScreen2.append(GameScreen2.toBytes("true").data, url);
                    }
                }
                else
                {
                    GameScreen2.append(GameScreen2.toBytes("true").data, url);
                }
                // The session stream is reset, the URL placed in its output, and it is marked
                // connected before sendRequest.
                BufferedStreamThread request = session.resources;
                request.closing = false;
                request.readCount = 0;
                GameState.decodeBuffer(url, request.output);
                record.session.resources.connected = true;
                GameState.sendRequest(record);
            }
            else
            {
                // With no check needed, status 0 is stored for interpolate to act on after
                // packHeader.
                record.status = 0;
                GameState.packHeader(record);
            }
            GameState.handleCommand(0, check.handler);
            check.ready = false;
            GameState.swapPendingList(this, GameScreen2.context.scene);
            GameState.addToQueue(this, GameScreen2.context.scene.screen);
        }
        else
        {
            GameScreen2.initScreen(this);
        }
    }

    /**
     * Per-frame update. Nonzero modes defer to Widget. In mode 0, while purchase is enabled and
     * its handler active, it advances the purchase record until the source is ready and detaches
     * once the source is finished; when purchase is off but finishing is still set it disables
     * purchase. In both cases it then stops running once purchase is disabled and its handler off.
     */
    public final void interpolate(int time, int delta)
    {
        if (this.mode != 0)
        {
            super.interpolate(time, delta);
            return;
        }
        else if (this.purchaseEnabled && this.purchase.handler.enabled)
        {
            GameState.swapPendingList(this, GameScreen2.context.scene);
            TextSource source = this.purchase;
            // ready is set as soon as a status of 0 to 5 has been turned into a handler command,
            // so each result is acted on once.
            if (!GameScreen2.isFinished(source) && !source.ready)
            {
                PurchaseRecord record = source.record;
                short status;
                // Any status but 7 skips the stream work: packHeader runs and the stored status
                // goes to the switch.
                if (record.status != 7)
                {
                    GameState.packHeader(record);
                    status = record.status;
                }
                else
                {
                    // Every read of the stream's state and mode here is taken between acquireLock
                    // and releaseLock.
                    BufferedStreamThread startStream = record.session.resources;
                    GameScreen2.acquireLock();
                    byte startState = startStream.state;
                    GameScreen2.releaseLock();
                    // State 1 re-sends the request; state 2, checked afterwards, reads whatever
                    // has arrived, so both can happen in one frame.
                    if (startState == 1)
                    {
                        GameState.sendRequest(record);
                    }
                    BufferedStreamThread readStream = record.session.resources;
                    GameScreen2.acquireLock();
                    byte readState = readStream.state;
                    GameScreen2.releaseLock();
                    if (readState == 2)
                    {
                        // Give up after 30 seconds
                        if (System.currentTimeMillis() - GameState.readLong(record.token, 0) > 30000L)
                        {
                            // The 30 seconds run from token, stamped when the request was built;
                            // on timeout the stream is closed and handleFailure supplies the
                            // status.
                            GameState.closeStream(true, record.session.resources);
                            record.status = GameState.handleFailure(record);
                        }
                        else
                        {
                            // Read what is available into the remaining payload space
                            MenuState session = record.session;
                            byte[] payload = record.payload;
                            int start = record.length;
                            // room is what is left of the 64-byte payload; with 20 bytes stored,
                            // reading starts at index 20 with room 44.
                            int room = 64 - record.length;
                            BufferedStreamThread stream = session.resources;
                            int offset = start;
                            int space = room;
                            int pushedBack = 0;
                            int received;
                            // The labelled block yields received: -1 when stream mode 3 or 0 makes
                            // it close the stream, otherwise the count read, which is -1 after a
                            // read error.
                            read:
                            {
                                if (stream.connected)
                                {
                                    GameScreen2.acquireLock();
                                    byte streamMode = stream.mode;
                                    GameScreen2.releaseLock();
                                    if (streamMode == 3)
                                    {
                                        GameState.closeStream(true, stream);
                                        received = -1;
                                        break read;
                                    }
                                    GameScreen2.acquireLock();
                                    byte currentMode = stream.mode;
                                    GameScreen2.releaseLock();
                                    if (currentMode == 0)
                                    {
                                        GameState.closeStream(false, stream);
                                        received = -1;
                                        break read;
                                    }
                                    if (!stream.connected)
                                    {
                                        if (!GameState.isDoubleSpecial(stream))
                                        {
                                            received = 0;
                                            break read;
                                        }
                                        if (stream.lastByte != -1)
                                        {
                                            offset = start + 1;
                                            payload[start] = (byte)stream.lastByte;
                                            space = room - 1;
                                            stream.lastByte = -1;
                                            pushedBack = 1;
                                        }
                                    }
                                }
                                int wanted = 0;
                                int count = 0;
                                try
                                {
                                    int readable;
                                    if (stream.connected)
                                    {
                                        GameScreen2.acquireLock();
                                        int buffered = stream.pending;
                                        GameScreen2.releaseLock();
                                        readable = buffered;
                                    }
                                    else
                                    {
                                        readable = stream.input.available();
                                    }
                                    // toRead is the smaller of readable and space; 100 readable
                                    // bytes with space 44 reads 44, and the rest wait for a later
                                    // frame.
                                    int toRead = space;
                                    if (readable < space)
                                    {
                                        toRead = readable;
                                    }
                                    wanted = toRead;
                                    if (toRead > 0)
                                    {
                                        if (stream.connected)
                                        {
                                            // Connected streams are read from pendingData under
                                            // the lock: the first toRead bytes are copied out and
                                            // the rest shifted to the front, so pending 50 with
                                            // toRead 44 leaves 6 bytes at indices 0 to 5.
                                            int taken = toRead;
                                            GameScreen2.acquireLock();
                                            byte[] pendingData = stream.pendingData;
                                            System.arraycopy(pendingData, 0, payload, offset, toRead);
                                            int left = stream.pending - toRead;
                                            for (int n = 0; n < left; n++)
                                            {
                                                pendingData[n] = pendingData[taken + n];
                                            }
                                            stream.pending = left;
                                            GameScreen2.releaseLock();
                                            count = taken;
                                        }
                                        else
                                        {
                                            count = stream.input.read(payload, offset, toRead);
                                        }
                                    }
                                }
                                catch (Throwable e)
                                {
                                    // Any exception or error during the read counts as -1, which
                                    // closes the stream.
                                    count = -1;
                                }
                                if (count < 0)
                                {
                                    GameState.closeStream(true, stream);
                                }
                                else if (stream.connected && !stream.connected)
                                {
                                    if (wanted <= 0 && count < space)
                                    {
                                        GameScreen2.acquireLock();
                                        stream.finished = true;
                                        GameScreen2.releaseLock();
                                    }
                                    if (pushedBack != 0)
                                    {
                                        count++;
                                    }
                                }
                                received = count;
                            }
                            // A -1 leaves the stored length unchanged; any other count is added to
                            // it.
                            if (received != -1)
                            {
                                record.length = received + record.length;
                            }
                            BufferedStreamThread doneStream = record.session.resources;
                            GameScreen2.acquireLock();
                            byte doneState = doneStream.state;
                            GameScreen2.releaseLock();
                            // On state 0 the reply is parsed; it is accepted only when at least
                            // one byte arrived and the stream code is 200 or 100, otherwise
                            // handleFailure sets the status.
                            if (doneState == 0)
                            {
                                short result;
                                if (record.length > 0 && (record.session.resources.code == 200 || record.session.resources.code == 100))
                                {
                                    byte[] response = record.payload;
                                    int responseLength = record.length;
                                    // The payload is copied into a buffer one byte longer with a
                                    // trailing 0, so the reply is zero-terminated for the Bytes
                                    // made from it.
                                    Bytes raw = new Bytes();
                                    raw.data = null;
                                    raw.data = new byte[responseLength + 1];
                                    System.arraycopy(response, 0, raw.data, 0, responseLength);
                                    raw.data[responseLength] = 0;
                                    Bytes text = new Bytes(raw);
                                    // The text after '|' holds the user asset id
                                    if (GameScreen2.length(text.data) > 0 && GameState.indexOf((byte)124, 0, text) != -1)
                                    {
                                        // The id is the bytes after the first '|' up to
                                        // record.length; reply "1|42" gives idStart 2, substring
                                        // length 2 and userAssetId 42. A non-empty reply without
                                        // '|' sets retries to 1 instead.
                                        int idStart = GameState.indexOf((byte)124, 0, text) + 1;
                                        record.userAssetId = GameState.parseIntBytes(GameScreen2.substring(idStart, record.length - idStart, text).data);
                                    }
                                    else if (GameScreen2.length(text.data) > 0)
                                    {
                                        record.retries = 1;
                                    }
                                    // The first character is the answer code
                                    byte[] first = new byte[2];
                                    // Only the first byte is parsed, as a one-character
                                    // zero-terminated string: 1 or 2 set that mode, restart
                                    // startTime, set code 5 and give status 0; 0 clears mode and
                                    // code and gives 4 or 5 by verifyRecord; anything else goes to
                                    // handleFailure.
                                    first[0] = text.data[0];
                                    first[1] = 0;
                                    int answer = GameState.parseIntBytes(first);
                                    if (answer == 1)
                                    {
                                        record.mode = 1;
                                        GameScreen2.writeLong(record.startTime, System.currentTimeMillis(), 0);
                                        record.code = 5;
                                        result = 0;
                                    }
                                    else if (answer == 2)
                                    {
                                        GameScreen2.writeLong(record.startTime, System.currentTimeMillis(), 0);
                                        record.mode = 2;
                                        record.code = 5;
                                        result = 0;
                                    }
                                    else if (answer == 0)
                                    {
                                        record.mode = 0;
                                        record.code = 0;
                                        if (GameScreen2.verifyRecord(record))
                                        {
                                            result = 4;
                                        }
                                        else
                                        {
                                            result = 5;
                                        }
                                    }
                                    else
                                    {
                                        result = GameState.handleFailure(record);
                                    }
                                }
                                else
                                {
                                    result = GameState.handleFailure(record);
                                }
                                record.status = result;
                            }
                            BufferedStreamThread errorStream = record.session.resources;
                            GameScreen2.acquireLock();
                            byte errorState = errorStream.state;
                            GameScreen2.releaseLock();
                            // Stream state 3 replaces any status set above with handleFailure's.
                            if (errorState == 3)
                            {
                                record.status = GameState.handleFailure(record);
                            }
                        }
                    }
                    // The switch always sees 6 on this path and does nothing; the status just
                    // stored in the record is picked up through packHeader on the next frame.
                    status = 6;
                }
                // Status 0 gives command 1, 1 gives 2, 2 gives 5, 3 gives 6, 4 gives 3 and 5 gives
                // 4, each marking the source ready; other statuses issue nothing.
                switch (status)
                {
                    case 0:
                        GameState.handleCommand(1, source.handler);
                        source.ready = true;
                        break;
                    case 1:
                        GameState.handleCommand(2, source.handler);
                        source.ready = true;
                        break;
                    case 2:
                        GameState.handleCommand(5, source.handler);
                        source.ready = true;
                        break;
                    case 3:
                        GameState.handleCommand(6, source.handler);
                        source.ready = true;
                        break;
                    case 4:
                        GameState.handleCommand(3, source.handler);
                        source.ready = true;
                        break;
                    case 5:
                        GameState.handleCommand(4, source.handler);
                        source.ready = true;
                        break;
                    default:
                        break;
                }
            }
            // Once the purchase source reports finished, this screen leaves the scene's screen and
            // the purchase item, if present, is hidden.
            if (GameScreen2.isFinished(this.purchase))
            {
                GameState.removeHandler(this, GameScreen2.context.scene.screen);
                Item item = GameScreen2.findItem(this.purchase.engine.owner);
                if (item != null)
                {
                    item.visible = false;
                }
            }
        }
        else if (this.finishing)
        {
            this.purchaseEnabled = false;
            GameState.removeHandler(this, GameScreen2.context.scene.screen);
        }
        // Shutdown waits for the purchase handler to turn off; it then clears running and
        // finishing, so it runs once, drops the widget references and runs instruction 20.
        if (this.finishing && !this.purchaseEnabled)
        {
            TextSource closing = this.purchase;
            if (!closing.handler.enabled)
            {
                this.running = false;
                this.finishing = false;
                if (this.parentView != null)
                {
                    this.parentView = null;
                    this.cursor = null;
                }
                if (this.cursor != null)
                {
                    this.cursor = null;
                    this.cursor = null;
                }
                GameState.decodeInstruction(20, this);
            }
        }
    }

    /**
     * Mode 0 input goes through handleSpecialKey, which itself falls back to Widget for events it
     * does not take.
     */
    public final boolean onInteract(Widget2 source, int event, int param)
    {
        if (this.mode != 0)
        {
            return super.onInteract(source, event, param);
        }
        else
        {
            return handleSpecialKey(source, event, param);
        }
    }

    /**
     * Mode 0 drawing goes through paintBoard, which falls back to Widget unless purchase is
     * enabled and its handler active.
     */
    public final void render(Shape target)
    {
        if (this.mode != 0)
        {
            super.render(target);
        }
        else
        {
            paintBoard(target);
        }
    }
}
