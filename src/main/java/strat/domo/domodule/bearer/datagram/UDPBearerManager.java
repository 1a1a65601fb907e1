package strat.domo.domodule.bearer.datagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import net.engio.mbassy.bus.MBassador;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public class UDPBearerManager extends AbstractDatagramBearerManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(UDPBearerManager.class);

	private DatagramSocket socket;

	public UDPBearerManager(int port, MBassador<Object> eventBus, CommandSetDefinition<?, ?>... commandSets) throws SocketException {
		super(eventBus, commandSets);
		this.socket = new DatagramSocket(port);
		Thread receiver = new Thread(new Runnable() {

			@Override
			public void run() {
				receive();
			}
		}, "UDPBearerManager-" + port);
		receiver.setDaemon(true);
		receiver.start();
	}

	@Override
	protected void sendDatagram(byte[] data, InetAddress address, int port) throws IOException {
		this.socket.send(new DatagramPacket(data, data.length, address, port));
	}

	private void receive() {
		byte[] buffer = new byte[65535];
		while(true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				this.socket.receive(packet);
			} catch(IOException e) {
				LOGGER.error("Stopped receiving on port {}.", this.socket.getLocalPort(), e);
				return;
			}
			this.onDatagramReceived(packet.getData(), packet.getLength(), packet.getAddress(), packet.getPort());
		}
	}
}
