import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one HTTP GET of the URL in output on its own thread. The shared fields are read and
 * changed only under GameScreen2.acquireLock(). The caller sets state 1 and mode 1 and starts the
 * thread; once the answer has arrived the thread sets mode 2 (code holds the HTTP status), and
 * when connected is set it keeps reading the body into pendingData (pending bytes waiting,
 * readCount bytes in all, done at the end), then sets mode 0 when the caller has taken every
 * byte. A failure sets mode 3. A close asked for while the request is under way (closing, with
 * the wanted end state in mode) is carried out by the thread itself.
 */
public final class BufferedStreamThread implements Runnable
{
    public byte state;
    public byte mode;
    public boolean connected;
    public boolean finished;
    public boolean done;
    public boolean mark;
    public boolean closing;
    public int lastByte;
    public int pending;
    public int readCount;
    public int code;
    public byte[] pendingData;
    public InputStream input;
    public HttpConnection connection;
    public Bytes output;
    public Thread thread;

    public BufferedStreamThread()
    {
        this.output = new Bytes();
        this.pendingData = new byte[64];
        this.lastByte = -1;
    }

    public final void run()
    {
        try
        {
            String url = GameState.readString(this.output, 0, GameScreen2.length(this.output.data));
            HttpConnection http = (HttpConnection) Connector.open(url);
            GameScreen2.acquireLock();
            this.connection = http;
            this.done = false;
            this.mark = false;
            GameScreen2.releaseLock();
            int status = http.getResponseCode();
            InputStream stream = http.openInputStream();
            GameScreen2.acquireLock();
            this.code = status;
            this.input = stream;
            this.mark = true;
            boolean close = this.closing;
            if (!close)
            {
                this.mode = 2;
            }
            GameScreen2.releaseLock();
            if (close || !this.connected)
            {
                this.finish();
                return;
            }
            byte[] chunk = new byte[64];
            int count;
            while ((count = stream.read(chunk, 0, chunk.length)) >= 0)
            {
                GameScreen2.acquireLock();
                if (this.mode != 2)
                {
                    GameScreen2.releaseLock();
                    this.finish();
                    return;
                }
                if (this.pending + count > this.pendingData.length)
                {
                    byte[] grown = new byte[this.pending + count + 64];
                    System.arraycopy(this.pendingData, 0, grown, 0, this.pending);
                    this.pendingData = grown;
                }
                System.arraycopy(chunk, 0, this.pendingData, this.pending, count);
                this.pending += count;
                this.readCount += count;
                GameScreen2.releaseLock();
            }
            GameScreen2.acquireLock();
            this.done = true;
            GameScreen2.releaseLock();
            // The end is reported only after the reader has taken every byte.
            while (true)
            {
                GameScreen2.acquireLock();
                int left = this.pending;
                byte current = this.mode;
                if (left == 0 && current == 2)
                {
                    this.mode = 0;
                }
                GameScreen2.releaseLock();
                if (left == 0 || current != 2)
                {
                    this.finish();
                    return;
                }
                Thread.sleep(50);
            }
        }
        catch (Throwable failure)
        {
            GameScreen2.acquireLock();
            if ((this.state == 1 || this.state == 2) && (this.mode == 1 || this.mode == 2))
            {
                this.mode = 3;
            }
            GameScreen2.releaseLock();
            try
            {
                this.finish();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * While the caller still sees the request as under way (state 1) a close is left to this
     * thread: it waits for the close, then closes and takes the end state asked for.
     */
    private void finish() throws InterruptedException
    {
        while (true)
        {
            GameScreen2.acquireLock();
            if (this.state != 1)
            {
                GameScreen2.releaseLock();
                return;
            }
            if (this.closing)
            {
                this.closing = false;
                GameScreen2.releaseLock();
                this.stop();
                GameScreen2.acquireLock();
                this.state = this.mode;
                GameScreen2.releaseLock();
                return;
            }
            GameScreen2.releaseLock();
            Thread.sleep(50);
        }
    }

    /**
     * Closes the answer stream and the connection; a read under way then ends.
     */
    public final void stop()
    {
        GameScreen2.acquireLock();
        InputStream stream = this.input;
        HttpConnection http = this.connection;
        this.input = null;
        this.connection = null;
        GameScreen2.releaseLock();
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (http != null)
            {
                http.close();
            }
        }
        catch (Exception e)
        {
        }
    }
}
