/*
 * Exchanges text frames over a non-blocking SocketChannel; each frame is a command line, header
 * lines, a blank line and a NUL byte. connect opens the channel and sends CONNECT. sendFrame
 * writes any frame, and receiveFrame polls for a reply. unsubscribe and disconnect tear the
 * session down in that order. The package-level fields hold the session state, which
 * OrderNotificationListener also reads and sets directly.
 */
package smo.smoandroid.smartorder.messaging;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public final class StompClient {

    /**
     * Replaced by each connect call, and null until the first one.
     */
    SocketChannel channel;
    /**
     * Text of the last connect failure: either a fixed note for no reply or the body of the
     * broker's ERROR frame.
     */
    String error;
    boolean connected;
    /**
     * subscribed and subscription are set by the caller after it sends SUBSCRIBE, and unsubscribe
     * clears them together.
     */
    boolean subscribed;
    String subscription;

    public final void disconnect() throws IOException {
        // Only sends DISCONNECT on a live channel; otherwise the state flags are left as they are
        // and an open channel is only closed.
        if (this.connected && channel.isConnected() && channel.isOpen()) {
            // Unsubscribing first means UNSUBSCRIBE reaches the broker before DISCONNECT on the
            // same channel.
            if (this.subscribed) {
                unsubscribe();
            }
            final StringWriter message = new StringWriter();
            message.write("DISCONNECT");
            message.write('\n');
            message.write('\n');
            message.write('\0');
            sendFrame(message.toString());
            channel.close();
        } else if (channel != null && channel.isOpen()) {
            channel.close();
        }
    }

    public final void sendFrame(final String message) throws IOException {
        // The buffer is sized from the UTF-8 bytes it holds, and is written until none is left.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(message.getBytes("UTF-8").length);
        buffer.put(message.getBytes("UTF-8"));
        ((Buffer) buffer).flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    public final void connect(final String host, final String login, final String passcode) throws IOException, InterruptedException {
        channel = SocketChannel.open();
        try {
            // Non-blocking mode makes connect return at once. finishConnect is then polled every
            // 100 ms until the connection completes.
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, 61616));
            while (!channel.finishConnect()) {
                Thread.sleep(100L);
            }
            final StringWriter connectPayload = new StringWriter();
            connectPayload.write("CONNECT");
            connectPayload.write('\n');
            // Credentials are sent only when both are non-null; otherwise CONNECT carries no
            // headers.
            if (login != null && passcode != null) {
                connectPayload.write("login:" + login);
                connectPayload.write('\n');
                connectPayload.write("passcode:" + passcode);
                connectPayload.write('\n');
            }
            connectPayload.write('\n');
            connectPayload.write('\0');
            sendFrame(connectPayload.toString());
            // Waits one second before the first read, and receiveFrame then allows up to five more
            // seconds for the reply.
            Thread.sleep(1000L);
            final String connectResponse = receiveFrame();
            if (connectResponse == null) {
                this.error = "Response from MQ is null";
                this.connected = false;
            } else if (connectResponse.startsWith("ERROR")) {
                // Keeps the text after the first 14 characters of the ERROR frame, "ERROR\nmessage:";
                // a shorter frame leaves nothing.
                this.error = connectResponse.substring(Math.min(14, connectResponse.length()));
                this.connected = false;
            } else {
                // receiveFrame returns only MESSAGE, ERROR or CONNECTED frames, so a MESSAGE
                // arriving first also leaves connected false.
                this.connected = connectResponse.startsWith("CONNECTED");
            }
        } catch (IOException | InterruptedException exception) {
            // A failed connect leaves no open channel behind.
            channel.close();
            throw exception;
        }
    }

    // Polls the channel for up to five seconds until a MESSAGE, ERROR or CONNECTED frame arrives
    public final String receiveFrame() throws IOException, InterruptedException {
        String result = null;
        int timeout = 0;
        // Each round is one read plus a 100 ms sleep, so 5000 / 100 = 50 polls before giving up
        // with null.
        while (timeout < 5000) {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
            ((Buffer) buffer).clear();
            final StringWriter message = new StringWriter();
            // A non-blocking read returns 0 when nothing is waiting and -1 at end of stream. In
            // both cases msg stays empty and the loop polls again.
            final int readResult = channel.read(buffer);
            if (readResult >= 0) {
                ((Buffer) buffer).flip();
                ((Buffer) buffer).rewind();
                final byte[] bytes = new byte[buffer.limit()];
                buffer.get(bytes);
                message.write(new String(bytes, "UTF-8"));
            }
            final String msg = message.toString();
            if (msg.startsWith("MESSAGE")) {
                result = message.toString();
                break;
            } else if (msg.startsWith("ERROR") || msg.startsWith("CONNECTED")) {
                result = message.toString();
                break;
            }
            timeout += 100;
            Thread.sleep(100L);
        }
        return result;
    }

    public final void unsubscribe() throws IOException {
        if (this.subscribed && this.subscription != null) {
            final StringWriter message = new StringWriter();
            message.write("UNSUBSCRIBE");
            message.write('\n');
            message.write("destination: /topic/" + this.subscription);
            message.write('\n');
            message.write('\n');
            message.write('\0');
            sendFrame(message.toString());
            // Clearing both fields makes a second call send nothing.
            this.subscribed = false;
            this.subscription = null;
        }
    }
}
