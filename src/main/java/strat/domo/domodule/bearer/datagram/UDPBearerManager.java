/*
 * Binds a DatagramSocket to the given port and starts a daemon thread that receives datagrams
 * until an IOException, handing each one to the inherited decoder; sends go out on the same
 * socket. The socket is created before the thread starts, so the receive loop always has a socket
 * to read.
 */
package strat.domo.domodule.bearer.datagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import net.engio.mbassy.bus.MBassador;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public class UDPBearerManager extends AbstractDatagramBearerManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(UDPBearerManager.class);

	private DatagramSocket socket;

	public UDPBearerManager(int port, MBassador<Object> eventBus, CommandSetDefinition<?, ?>... commandSets) throws IOException {
		super(eventBus, commandSets);
		this.socket = new DatagramSocket(port);
		Thread receiver = new Thread(this::receive);
		// A daemon thread does not keep the JVM alive once main ends.
		receiver.setDaemon(true);
		receiver.start();
	}

	@Override
	protected void sendDatagram(DatagramPacket packet) throws IOException {
		this.socket.send(packet);
	}

	private void receive() {
		// 65535 bytes, so no datagram is cut short; this one array is reused for every packet.
		byte[] buffer = new byte[65535];
		try {
			while(true) {
				// A new packet on each pass resets the length to the full buffer, because receive
				// shrinks it to the size of the last datagram.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				this.socket.receive(packet);
				this.onDatagramReceived(packet);
			}
		} catch(IOException e) {
			// Any IOException, such as the socket closing, ends the loop for good; nothing
			// restarts it.
			LOGGER.error("Stopped receiving.", e);
		}
	}
}
