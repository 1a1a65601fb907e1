package strat.domo.domodule.bearer.datagram;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;

import net.engio.mbassy.bus.MBassador;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.DomoduleId;
import strat.domo.domodule.api.impl.event.CommandDomoduleMessageReceivedEvent;
import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;
import strat.domo.domodule.api.protocol.command.CommandParameter;
import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public abstract class AbstractDatagramBearerManager implements BearerManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatagramBearerManager.class);

	public static final String REMOTE_ADDRESS = "remote.address";
	public static final String REMOTE_PORT = "remote.port";

	private MBassador<Object> eventBus;
	private CommandSetDefinition<?, ?>[] commandSets;

	public AbstractDatagramBearerManager(MBassador<Object> eventBus, CommandSetDefinition<?, ?>... commandSets) {
		this.eventBus = eventBus;
		this.commandSets = commandSets;
	}

	protected abstract void sendDatagram(byte[] data, InetAddress address, int port) throws IOException;

	@Override
	public void sendMessage(CommandDomoduleMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeInt(message.getSrcDomoduleId().getId());
		output.writeInt(message.getDstDomoduleId().getId());
		output.writeByte(message.getTransactionId());
		output.writeByte(message.getCommandSet().getCommandSetId());
		output.writeByte(message.getCommand().getCommandId());
		for(CommandParameter parameter : message.getParameters()) {
			output.writeByte(parameter.getDefinition().getParameterId());
			output.writeByte(parameter.getValue().length);
			output.write(parameter.getValue());
		}
		InetAddress address = InetAddress.getByName((String) message.getMetaData().get(REMOTE_ADDRESS));
		int port = Integer.parseInt((String) message.getMetaData().get(REMOTE_PORT));
		this.sendDatagram(bytes.toByteArray(), address, port);
	}

	protected void onDatagramReceived(byte[] data, int length, InetAddress address, int port) {
		CommandDomoduleMessage message;
		try {
			message = this.decode(ByteBuffer.wrap(data, 0, length));
		} catch(IllegalArgumentException | BufferUnderflowException e) {
			LOGGER.warn("Dropping a datagram from {}:{} that can't be decoded: {}", address, port, e.toString());
			return;
		}
		message.getMetaData().put(REMOTE_ADDRESS, address);
		message.getMetaData().put(REMOTE_PORT, port);
		this.eventBus.post(new CommandDomoduleMessageReceivedEvent(message)).now();
	}

	private CommandDomoduleMessage decode(ByteBuffer buffer) {
		CommandDomoduleMessage message = new CommandDomoduleMessage(new DomoduleId(buffer.getInt()), new DomoduleId(buffer.getInt()), buffer.get() & 0xFF);
		byte commandSetId = buffer.get();
		byte commandId = buffer.get();
		for(CommandSetDefinition<?, ?> commandSet : this.commandSets) {
			if(commandSet.getCommandSetId() == commandSetId) {
				message.setCommandSet(commandSet);
				message.setCommand(commandSet.getCommandDefinitionFromId(commandId));
			}
		}
		if(message.getCommand() == null) {
			throw new IllegalArgumentException("unknown command " + commandId + " of command set " + commandSetId);
		}
		List<CommandParameter> parameters = message.getParameters();
		while(buffer.hasRemaining()) {
			byte parameterId = buffer.get();
			byte[] value = new byte[buffer.get() & 0xFF];
			buffer.get(value);
			CommandParameterDefinition definition = message.getCommand().getParameterDefinitionWithId(parameterId);
			if(definition == null) {
				throw new IllegalArgumentException("unknown parameter " + parameterId + " of command " + message.getCommand().getName());
			}
			parameters.add(new CommandParameter(definition, value));
		}
		return message;
	}
}
