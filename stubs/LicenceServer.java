// Licence stand-in for the purchase check (PurchaseAct_CheckURL): refuses every check with "0".
// Run: java stubs/LicenceServer.java PORT  (listens on 127.0.0.1 only).

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers every HTTP request with status 200 and the body "0". The game reads the first character of
 * the body as its answer code: '1' and '2' grant a licence, '0' means not licensed.
 */
public final class LicenceServer
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        System.out.println("licence stand-in: refusing every check on http://127.0.0.1:" + port + "/");
        while (true)
        {
            Socket socket = server.accept();
            try
            {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                String request = in.readLine();
                String line = request;
                // read the headers up to the blank line that ends them
                while (line != null && line.length() > 0)
                {
                    line = in.readLine();
                }
                // a connection that sends nothing (the start script's readiness probe) gets no answer
                if (request != null)
                {
                    System.out.println("licence stand-in: " + request + " -> 0");
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 1\r\n"
                            + "Connection: close\r\n\r\n0").getBytes("ISO-8859-1"));
                    out.flush();
                }
            }
            catch (Exception e)
            {
                System.out.println("licence stand-in: " + e);
            }
            finally
            {
                socket.close();
            }
        }
    }
}
