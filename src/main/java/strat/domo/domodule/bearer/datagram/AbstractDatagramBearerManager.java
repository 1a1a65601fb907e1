/*
 * Encodes CommandDomoduleMessages into datagrams and decodes received datagrams back into them;
 * subclasses supply the socket by implementing sendDatagram and by calling onDatagramReceived. A
 * datagram holds a 4-byte source id and a 4-byte destination id, then one byte each for the
 * transaction, command set and command, followed by any number of parameter entries, each made of
 * an id byte, a length byte and the value. Incoming messages are resolved against the command sets
 * given at construction and posted synchronously on the event bus as
 * CommandDomoduleMessageReceivedEvent; datagrams that fail to decode are logged and dropped.
 */
package strat.domo.domodule.bearer.datagram;

import static com.google.common.base.Preconditions.checkArgument;

import java.io.*;
import java.net.*;
import java.nio.*;

import net.engio.mbassy.bus.MBassador;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.DomoduleId;
import strat.domo.domodule.api.impl.event.CommandDomoduleMessageReceivedEvent;
import strat.domo.domodule.api.protocol.command.*;
import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public abstract class AbstractDatagramBearerManager implements BearerManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatagramBearerManager.class);

	private MBassador<Object> eventBus;
	/**
	 * Only sets listed here can be decoded; datagrams for any other set fail the unknown command
	 * check.
	 */
	private CommandSetDefinition<?, ?>[] commandSets;

	public AbstractDatagramBearerManager(MBassador<Object> eventBus, CommandSetDefinition<?, ?>... commandSets) {
		this.eventBus = eventBus;
		this.commandSets = commandSets;
	}

	protected abstract void sendDatagram(DatagramPacket packet) throws IOException;

	@Override
	public void sendMessage(CommandDomoduleMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		// DataOutputStream writes ints big-endian, the same order ByteBuffer uses by default on
		// the receiving side.
		output.writeInt(message.getSrcDomoduleId().getId());
		output.writeInt(message.getDstDomoduleId().getId());
		// writeByte keeps only the low 8 bits, so transaction 300 goes out as 44.
		output.writeByte(message.getTransactionId());
		output.writeByte(message.getCommandSet().getCommandSetId());
		output.writeByte(message.getCommand().getCommandId());
		for(CommandParameter parameter : message.getParameters()) {
			output.writeByte(parameter.getDefinition().getParameterId());
			// The length is one byte on the wire, and the decoder reads it back as 0 to 255.
			output.writeByte(parameter.getValue().length);
			output.write(parameter.getValue());
		}
		// The destination comes from the message metadata, not from dstDomoduleId: an InetAddress
		// is used as is, and any other value is cast to String and resolved by
		// InetAddress.getByName.
		Object remoteAddress = message.getMetaData().get("remote.address");
		InetAddress address = remoteAddress instanceof InetAddress ? (InetAddress) remoteAddress : InetAddress.getByName((String) remoteAddress);
		// String.valueOf accepts both the Integer stored by the decoder and a String; a missing
		// key becomes "null" and makes parseInt throw NumberFormatException.
		int port = Integer.parseInt(String.valueOf(message.getMetaData().get("remote.port")));
		this.sendDatagram(new DatagramPacket(bytes.toByteArray(), bytes.size(), address, port));
	}

	protected void onDatagramReceived(DatagramPacket packet) {
		// Covers only getLength() bytes, because UDPBearerManager reuses one backing array that
		// may still hold bytes from an earlier, longer datagram.
		ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
		try {
			// Reads the source, then the destination, then the transaction byte masked to 0 to
			// 255; a datagram shorter than the 11 header bytes throws BufferUnderflowException and
			// is dropped.
			CommandDomoduleMessage message = new CommandDomoduleMessage(new DomoduleId(buffer.getInt()), new DomoduleId(buffer.getInt()), buffer.get() & 0xFF);
			byte commandSetId = buffer.get();
			byte commandId = buffer.get();
			// There is no break, so if two configured sets share an id the last one wins; an
			// unmatched set id leaves the command null.
			for(CommandSetDefinition<?, ?> commandSet : this.commandSets) {
				if(commandSet.getCommandSetId() == commandSetId) {
					message.setCommandSet(commandSet);
					message.setCommand(commandSet.getCommandDefinitionFromId(commandId));
				}
			}
			// Guava checkArgument throws IllegalArgumentException, caught below, so an unknown set
			// or command drops the datagram; %s prints the signed byte, so 0xF0 shows as -16.
			checkArgument(message.getCommand() != null, "unknown command %s", commandId);
			// Parameters run to the end of the datagram with no count; a lone trailing id byte, or
			// a length longer than the bytes left, underflows and drops the whole datagram.
			while(buffer.hasRemaining()) {
				byte parameterId = buffer.get();
				// The mask makes the length unsigned, so a length byte of 0xC8 reads as 200, not
				// -56.
				byte[] value = new byte[buffer.get() & 0xFF];
				buffer.get(value);
				// Resolved through the command's definition; a null result is rejected just below
				// and drops the datagram.
				CommandParameterDefinition definition = message.getCommand().getParameterDefinitionWithId(parameterId);
				checkArgument(definition != null, "unknown parameter %s", parameterId);
				message.getParameters().add(new CommandParameter(definition, value));
			}
			// Stored under the keys sendMessage reads, so the same message can be sent straight
			// back to its sender, as the test does.
			message.getMetaData().put("remote.address", packet.getAddress());
			message.getMetaData().put("remote.port", packet.getPort());
			// now() publishes synchronously, so handlers run on the receiving thread before the
			// next datagram is read.
			this.eventBus.post(new CommandDomoduleMessageReceivedEvent(message)).now();
		} catch(IllegalArgumentException | BufferUnderflowException e) {
			// Logs the sender and the reason, then returns, so one bad datagram does not end the
			// receive loop.
			LOGGER.warn("Dropped a datagram from {}: {}", packet.getAddress(), e.toString());
		}
	}
}
