/*
 * Tests the IBoard driver end to end over real UDP on the loopback interface: the socket named
 * board plays the device, sending hand-built datagrams to the bearer and reading what the driver
 * sends back. Event bus handlers and the CommandResponseCallback methods gather decoded messages
 * and results into two blocking queues, which each test polls with a timeout. The tests cover
 * discovery of supported and unsupported models, delivery of a response only from the device that
 * was asked, timeout of an unanswered request, and updates from metadata notifications.
 */
package strat.domo.domodule.driver.iboard;

import static org.junit.Assert.*;

import java.net.*;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.*;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

import org.junit.*;

import strat.domo.domodule.api.impl.event.*;
import strat.domo.domodule.api.impl.protocol.command.definition.ManagementCommandSetDefinition;
import strat.domo.domodule.api.protocol.command.*;
import strat.domo.domodule.bearer.datagram.UDPBearerManager;
import strat.domo.domodule.driver.iboard.command.*;

public class DomoduleIBoardTest implements CommandResponseCallback {

	private MBassador<Object> eventBus = new MBassador<Object>();
	private DomoduleIBoardFactory factory = new DomoduleIBoardFactory(this.eventBus, Executors.newSingleThreadScheduledExecutor());
	/**
	 * Every message the bearer decodes, in order of arrival.
	 */
	private LinkedBlockingQueue<CommandDomoduleMessage> messages = new LinkedBlockingQueue<CommandDomoduleMessage>();
	/**
	 * Holds whatever a test waits for: responses, exceptions from onFailure, and device names from
	 * update events.
	 */
	private LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private UDPBearerManager bearerManager;
	private DatagramSocket board;

	@Before
	public void setUp() throws Exception {
		this.board = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A throwaway socket claims a free loopback port; board connects to it, and the socket is
		// then closed so the bearer can bind that port.
		DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		this.board.connect(free.getLocalSocketAddress());
		free.close();
		// getPort() on a connected socket returns the remote port, so the bearer listens exactly
		// where board sends.
		this.bearerManager = new UDPBearerManager(this.board.getPort(), this.eventBus, ManagementCommandSetDefinition.getInstance(), IBoardCommandSetDefinition.getInstance());
		this.eventBus.subscribe(this);
	}

	@Test
	public void createsDomoduleOfSupportedModelOnDatagramBearer() throws Exception {
		// The discovery datagram carries the name Kitchen, firmware id bytes 1B 0A, firmware name
		// fw and version bytes 1 2, so the expected text reads 1B0A and 258.
		DomoduleIBoardUDP domodule = this.discover("IBoardUDP-2");
		assertEquals("Kitchen IBoardUDP-2 1B0A fw 258", domodule.getName() + " " + domodule.getModel() + " " + domodule.getFirmwareId() + " " + domodule.getFirmwareName() + " " + domodule.getFirmwareVersion());
		assertEquals("[IBoardUDP]", this.factory.getSupportedModel().toString());
		// A model the factory does not support gives null.
		assertNull(this.discover("OtherBoard"));
		// A discovery holding only a model parameter is expected to give null too; a no-op lambda
		// stands in as BearerManager, whose only method is sendMessage.
		this.send(42, 0, 0, 0, 1, "IBoardUDP");
		assertNull(this.factory.createDomodule(this.messages.poll(2, TimeUnit.SECONDS), message -> {}));
	}

	@Test
	public void handsResponseFromItsOwnDomoduleToCallback() throws Exception {
		this.discover("IBoardUDP").sendCommand(IBoardCommandDefinition.GET_TEMPERATURE, Arrays.asList(new CommandParameter(IBoardCommandParameterDefinition.SENSOR_INDEX, new byte[] {1})), this);
		DatagramPacket request = new DatagramPacket(new byte[64], 64);
		this.board.receive(request);
		// Expected request: source 0, destination 42, transaction 1, set 1, command 3, then
		// parameter id 1, length 1 and value 1.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 42, 1, 1, 3, 1, 1, 1}, Arrays.copyOf(request.getData(), request.getLength()));
		// A reply from source 43, which was not asked, carries value 0 99; the one from 42 carries
		// 1 2.
		this.send(43, 1, 1, 0x55, 1, 1, 1, 2, 2, 0, 99);
		this.send(42, 1, 1, 0x55, 1, 1, 1, 2, 2, 1, 2);
		CommandDomoduleMessage response = (CommandDomoduleMessage) this.results.poll(2, TimeUnit.SECONDS);
		// 1*256+2 = 258 shows the callback got the reply from 42 and not the value 99 from 43.
		assertEquals(258, response.getParameter(IBoardCommandParameterDefinition.SENSOR_VALUE).getValueAsUnsignedShort());
		// Skips the queued reply from 43; the next one, from 42, is sent straight back through the
		// bearer to board using its stored address.
		this.messages.poll(2, TimeUnit.SECONDS);
		this.bearerManager.sendMessage(this.messages.poll(2, TimeUnit.SECONDS));
		this.board.receive(request);
		// The first int written is source id 42, so its low byte sits at index 3.
		assertEquals(42, request.getData()[3]);
		// A bearer with only the IBoard set whose sendDatagram answers at once, without the
		// network, with an 11-byte reply from 42 for command 0x56 with no parameters, delivered
		// inside the send call itself.
		this.bearerManager = new UDPBearerManager(0, this.eventBus, IBoardCommandSetDefinition.getInstance()) {
			@Override
			protected void sendDatagram(DatagramPacket packet) {
				this.onDatagramReceived(new DatagramPacket(new byte[] {0, 0, 0, 42, 0, 0, 0, 0, 1, 1, 0x56}, 11));
			}
		};
		// The discovery still arrives through the first bearer on the shared bus, but the new
		// Domodule is bound to the replacement bearer.
		this.discover("IBoardUDP").sendCommand(IBoardCommandDefinition.GET_HUMIDITY, this);
		assertNotNull(this.results.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void reportsTimeoutOfUnansweredRequest() throws Exception {
		this.discover("IBoardUDP").sendCommand(IBoardCommandDefinition.GET_HUMIDITY, this);
		// Nothing answers, so the callback is expected to get a TimeoutException within the
		// 7-second poll.
		assertTrue(this.results.poll(7, TimeUnit.SECONDS) instanceof TimeoutException);
	}

	@Test
	public void updatesDomoduleFromMetadataButNotFromBlankValues() throws Exception {
		this.discover("IBoardUDP");
		// A metadata notification, command 1, with a blank DEVICE_NAME and a zero-length
		// FIRMWARE_NAME must queue no update, so the first name polled is Attic.
		this.send(42, 0, 0, 1, 2, " ", 4, "");
		this.send(42, 0, 0, 1, 2, "Attic");
		assertEquals("Attic", this.results.poll(2, TimeUnit.SECONDS));
	}

	@Override
	public void onResponse(CommandDomoduleMessage request, CommandDomoduleMessage response) {
		this.results.add(response);
	}

	@Override
	public void onFailure(CommandDomoduleMessage request, Exception exception) {
		this.results.add(exception);
	}

	@Handler
	public void onMessageReceived(CommandDomoduleMessageReceivedEvent event) {
		this.messages.add(event.getDomoduleMessage());
	}

	@Handler
	public void onDomoduleUpdated(DomoduleUpdatedEvent event) {
		this.results.add(event.getDomodule().getName());
	}

	private DomoduleIBoardUDP discover(String model) throws Exception {
		// A discovery notification from id 42 with transaction, set and command all 0, followed by
		// the model, name, firmware id, firmware name and version parameters.
		this.send(42, 0, 0, 0, 1, model, 2, "Kitchen", 3, 2, 0x1B, 0x0A, 4, "fw", 5, 2, 1, 2);
		// Uses the message the bearer actually decoded, so creation goes through the real decoding
		// path.
		return (DomoduleIBoardUDP) this.factory.createDomodule(this.messages.poll(2, TimeUnit.SECONDS), this.bearerManager);
	}

	private void send(int src, Object... bytes) throws Exception {
		// Source id first, then destination 0; every test datagram fits in 64 bytes.
		ByteBuffer datagram = ByteBuffer.allocate(64).putInt(src).putInt(0);
		for(Object value : bytes) {
			if(value instanceof String) {
				// Strings are prefixed with a one-byte length and encoded in the platform default
				// charset, which gives the same bytes as UTF-8 for these ASCII texts.
				datagram.put((byte) ((String) value).length()).put(((String) value).getBytes());
			} else {
				// Integers are cut to their low byte, so 0x55 stays 0x55 and 258 would go out as
				// 2.
				datagram.put(((Integer) value).byteValue());
			}
		}
		// Sends only the bytes filled so far, up to position().
		this.board.send(new DatagramPacket(datagram.array(), datagram.position()));
	}
}
