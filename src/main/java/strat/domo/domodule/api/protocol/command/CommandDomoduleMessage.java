/*
 * One protocol message between the server and a device: source and destination ids and a
 * transaction id fixed at construction, then a command set, a command, an ordered parameter list
 * and free-form metadata set afterwards. The datagram bearer builds one per received packet by
 * appending to the live parameter list and storing the sender under the metadata keys
 * remote.address and remote.port; it reads the same keys to address outgoing packets. Helpers find
 * a parameter by its definition and render its bytes as UTF-8 text or as hex.
 */
package strat.domo.domodule.api.protocol.command;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strat.domo.domodule.api.domodule.DomoduleId;
import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandSetDefinition;

public class CommandDomoduleMessage {

	private DomoduleId srcDomoduleId;
	private DomoduleId dstDomoduleId;
	/**
	 * Only the low 8 bits go on the wire, and the decoder yields 0 to 255.
	 */
	private int transactionId;
	private CommandSetDefinition<?, ?> commandSet;
	private CommandDefinition command;
	/**
	 * getParameters returns this list itself, so the decoder appends to it directly.
	 */
	private List<CommandParameter> parameters = new ArrayList<CommandParameter>();
	/**
	 * Object values because the decoder stores an InetAddress and an Integer here; sendMessage
	 * also accepts the address as a String and the port as any value whose String.valueOf parses
	 * as an int.
	 */
	private Map<String, Object> metaData = new HashMap<String, Object>();

	public CommandDomoduleMessage(DomoduleId srcDomoduleId, DomoduleId dstDomoduleId, int transactionId) {
		this.srcDomoduleId = srcDomoduleId;
		this.dstDomoduleId = dstDomoduleId;
		this.transactionId = transactionId;
	}

	public DomoduleId getSrcDomoduleId() {
		return this.srcDomoduleId;
	}

	public DomoduleId getDstDomoduleId() {
		return this.dstDomoduleId;
	}

	public int getTransactionId() {
		return this.transactionId;
	}

	public CommandSetDefinition<?, ?> getCommandSet() {
		return this.commandSet;
	}

	public void setCommandSet(CommandSetDefinition<?, ?> commandSet) {
		this.commandSet = commandSet;
	}

	public CommandDefinition getCommand() {
		return this.command;
	}

	public void setCommand(CommandDefinition command) {
		this.command = command;
	}

	public List<CommandParameter> getParameters() {
		return this.parameters;
	}

	public void setParameters(List<CommandParameter> parameters) {
		this.parameters = parameters;
	}

	public Map<String, Object> getMetaData() {
		return this.metaData;
	}

	public void setMetaData(Map<String, Object> metaData) {
		this.metaData = metaData;
	}

	/**
	 * Compares definitions by identity, which suits enum constants; returns the first match, or
	 * null when none is present.
	 */
	public CommandParameter getParameter(CommandParameterDefinition definition) {
		for(CommandParameter parameter : this.parameters) {
			if(parameter.getDefinition() == definition) {
				return parameter;
			}
		}
		return null;
	}

	public String getParameterValueAsString(CommandParameterDefinition definition) {
		CommandParameter parameter = this.getParameter(definition);
		// Decodes the raw bytes as UTF-8; the result is null only when the parameter is missing.
		return parameter == null ? null : new String(parameter.getValue(), StandardCharsets.UTF_8);
	}

	public String getParameterValueAsHexaString(CommandParameterDefinition definition) {
		CommandParameter parameter = this.getParameter(definition);
		// Guava base16 gives upper-case hex, so bytes 0x1B 0x0A become 1B0A; null when the
		// parameter is missing.
		return parameter == null ? null : BaseEncoding.base16().encode(parameter.getValue());
	}
}
