/*
 * Represents one IBoard device reachable over UDP, sends commands to it through its bearer manager
 * and matches responses back to their requests by transaction id. Each outgoing message takes the
 * next id in the range 0 to 255. When a callback is given for a non-notification command, a
 * timeout task, the message and the callback are stored under that id. Either the timeout task or
 * a matching RESPONSE event removes that entry and notifies the callback. The instance subscribes
 * itself to the event bus when constructed and ignores messages from other sources. Discovery and
 * metadata messages from the management set refresh its fields, and an update event is posted only
 * after the first successful update.
 */
package strat.domo.domodule.driver.iboard;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.DomoduleId;
import strat.domo.domodule.api.impl.event.CommandDomoduleMessageReceivedEvent;
import strat.domo.domodule.api.impl.event.DomoduleUpdatedEvent;
import strat.domo.domodule.api.impl.protocol.command.definition.ManagementCommandDefinition;
import strat.domo.domodule.api.impl.protocol.command.definition.ManagementCommandParameterDefinition;
import strat.domo.domodule.api.impl.protocol.command.definition.ManagementCommandSetDefinition;
import strat.domo.domodule.api.protocol.command.CommandDomodule;
import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;
import strat.domo.domodule.api.protocol.command.CommandParameter;
import strat.domo.domodule.api.protocol.command.CommandResponseCallback;
import strat.domo.domodule.api.protocol.command.definition.CommandDefinition;
import strat.domo.domodule.api.protocol.command.definition.CommandDefinition.CommandType;
import strat.domo.domodule.bearer.datagram.AbstractUDPDomodule;

public class DomoduleIBoardUDP extends AbstractUDPDomodule implements CommandDomodule {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DomoduleIBoardUDP.class);

	public final static String DEVICE_MODEL = "IBoardUDP";
	/**
	 * A response must arrive within this many milliseconds, or the callback receives a
	 * TimeoutException.
	 */
	private final static int DEFAULT_RESPONSE_TIMEOUT = 5000; // ms
	
	/**
	 * Maps a transaction id to its timeout future, the sent message and the callback. It is a
	 * concurrent map because the scheduler's timeout tasks remove entries while sends and event
	 * handlers also read and write it.
	 */
	private Map<Integer, Triple<ScheduledFuture<Void>, CommandDomoduleMessage, CommandResponseCallback>> requestContextsByTransactionId;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Holds the last id handed out; since it starts at 0, the first message uses 1.
	 */
	private int currentTransactionId = 0;
	private MBassador<Object> eventBus;
	/**
	 * Stays false until some update actually changes a field, which keeps the initial load from
	 * posting a DomoduleUpdatedEvent.
	 */
	private boolean isInitialized = false;
	
	public DomoduleIBoardUDP(InetAddress address, int port, DomoduleId id, BearerManager bearerManager, MBassador<Object> eventBus, ScheduledExecutorService scheduledExecutorService) {
		super(address, port, id, bearerManager);
		this.scheduledExecutorService = scheduledExecutorService;
		this.requestContextsByTransactionId = new ConcurrentHashMap<Integer, Triple<ScheduledFuture<Void>, CommandDomoduleMessage, CommandResponseCallback>>();
		this.eventBus = eventBus;
		// Registers this instance so the @Handler method receives every
		// CommandDomoduleMessageReceivedEvent posted on the bus.
		this.eventBus.subscribe(this);
	}

	public static boolean isIBoardDomodule(String deviceModel) {
		// Prefix test: "IBoardUDP" and "IBoardUDPx" both match, and a null model throws
		// NullPointerException.
		return deviceModel.startsWith(DEVICE_MODEL);
	}
	
	@Override
	public synchronized void sendCommand(CommandDefinition commandDefinition) throws IOException {
		// The shorter overloads delegate here with an empty parameter list and/or a null callback;
		// a null callback means no response is tracked.
		this.sendCommand(commandDefinition, new ArrayList<CommandParameter>(), null);
	}

	@Override
	public synchronized void sendCommand(CommandDefinition commandDefinition, List<CommandParameter> parameterList) throws IOException {
		this.sendCommand(commandDefinition, parameterList, null);
	}

	@Override
	public synchronized void sendCommand(CommandDefinition commandDefinition, CommandResponseCallback callback) throws IOException {
		this.sendCommand(commandDefinition, new ArrayList<CommandParameter>(), callback);
	}

	@Override
	public synchronized void sendCommand(CommandDefinition commandDefinition, List<CommandParameter> parameterList, final CommandResponseCallback callback) throws IOException {
		// getNextTransactionId advances currentTransactionId here. Because the method is
		// synchronized, the id stored in the map below is the one this message carries.
		final CommandDomoduleMessage message = new CommandDomoduleMessage(DomoduleId.SERVER_DOMODULE_ID, this.getId(), getNextTransactionId());
		// Create the message from command
		message.setCommandSet(commandDefinition.getCommandSetDefinition());
		message.setCommand(commandDefinition);
		message.setParameters(parameterList);
		// The message gets its own map of the domodule's metadata entries.
		message.setMetaData(getMetaDataForMessage());
		// Add a callback to it (only for commands with response). Also, clean commands with expired timeout
		if(callback != null && commandDefinition.getCommandType() != CommandType.NOTIFICATION) {
			// After 5000 ms the task drops the pending entry and reports a TimeoutException; an
			// arriving response cancels it first.
			ScheduledFuture<Void> timeoutFuture = scheduledExecutorService.schedule(new Callable<Void>() {
				
				@Override
				public Void call() throws Exception {
					// Response not received after timeout
					requestContextsByTransactionId.remove(message.getTransactionId());
					callback.onFailure(message, new TimeoutException("Response not received after " + DEFAULT_RESPONSE_TIMEOUT + " ms."));
					return null;
				}
			}, DEFAULT_RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS);

			// The key is currentTransactionId, which equals the message's transaction id because
			// both were set within this synchronized call.
			this.requestContextsByTransactionId.put(this.currentTransactionId, Triple.<ScheduledFuture<Void>, CommandDomoduleMessage, CommandResponseCallback>of(timeoutFuture, message, callback));
		}
		// Send the message
		this.getBearerManager().sendMessage(message);
	}

	/* Public methods */
	/**
	 * Update information on the Domodule from a discovery or metadata message.
	 */
	public void updateDomoduleFromMessage(CommandDomoduleMessage message) {
		// Each field changes only when the message value is non-blank and differs from the current
		// one, so absent or blank parameters leave it unchanged. For example, a message with the
		// same firmware name but a new device name updates only the name and sets isUpdated.
		boolean isUpdated = false;

		// The firmware id is read as a hexadecimal string rather than as plain text.
		String firmwareId = message.getParameterValueAsHexaString(ManagementCommandParameterDefinition.FIRMWARE_ID);
		if(StringUtils.isNotBlank(firmwareId) && !firmwareId.equals(this.getFirmwareId())) {
			this.setFirmwareId(firmwareId);
			LOGGER.debug("FirmwareID update to: {}", firmwareId);
			isUpdated = true;
		}

		String firmwareName = message.getParameterValueAsString(ManagementCommandParameterDefinition.FIRMWARE_NAME);
		if(StringUtils.isNotBlank(firmwareName) && !firmwareName.equals(this.getFirmwareName())) {
			this.setFirmwareName(firmwareName);
			LOGGER.debug("FirmwareName update to: {}", firmwareName);
			isUpdated = true;
		}

		String deviceModel = message.getParameterValueAsString(ManagementCommandParameterDefinition.DEVICE_MODEL);
		if(StringUtils.isNotBlank(deviceModel) && !deviceModel.equals(this.getModel())) {
			this.setModel(deviceModel);
			LOGGER.debug("DeviceModel update to: {}", deviceModel);
			isUpdated = true;			
		}

		String deviceName = message.getParameterValueAsString(ManagementCommandParameterDefinition.DEVICE_NAME);
		if(StringUtils.isNotBlank(deviceName) && !deviceName.equals(this.getName())) {
			this.setName(deviceName);
			LOGGER.debug("DeviceName update to: {}", deviceName);
			isUpdated = true;
		}
		
		CommandParameter parameter = message.getParameter(ManagementCommandParameterDefinition.FIRMWARE_VERSION);
		if(parameter != null) {
			// The version is read as an unsigned short (0 to 65535) and is compared only when the
			// parameter is present.
			Integer firmwareVersion = parameter.getValueAsUnsignedShort();
			// Calling equals on the new value still works when the current version is null.
			if(!firmwareVersion.equals(this.getFirmwareVersion())) {
				this.setFirmwareVersion(firmwareVersion);
				LOGGER.debug("FirmwareID update to: {}", firmwareVersion);
				isUpdated = true;
			}
		}
		
		// The first changing call only marks the domodule initialized; later changing calls post
		// the event synchronously through now().
		if(isUpdated && this.isInitialized) {
			// Send event indicating Domodule updated
			eventBus.post(new DomoduleUpdatedEvent(this)).now();
		}
		
		// Once set, the flag stays true, because the OR never clears it.
		this.isInitialized |= isUpdated;
	}

	/* Event handling */
	@Handler
	protected void onMessageReceived(CommandDomoduleMessageReceivedEvent event) {
		CommandDomoduleMessage message = event.getDomoduleMessage();
		// Every subscribed instance receives every event, so messages from other domodules are
		// dropped here.
		if(!this.getId().equals(message.getSrcDomoduleId())) {
			return;
		}
		// Update information on the domodule depending on some commands
		if(message.getCommandSet().getCommandSetId() == ManagementCommandSetDefinition.getInstance().getCommandSetId() &&
		   (message.getCommand().getCommandId() == ManagementCommandDefinition.DISCOVERY_NOTIFICATION.getCommandId() ||
		    message.getCommand().getCommandId() == ManagementCommandDefinition.DOMODULE_METADATA.getCommandId())){
			// Fields are refreshed only for discovery notifications and metadata messages from the
			// management set, matched by command set id and command id.
			this.updateDomoduleFromMessage(message);
		}
		
		// Check if the message is part of a response
		if(message.getCommand().getCommandType() == CommandType.RESPONSE && this.requestContextsByTransactionId.containsKey(message.getTransactionId())) {
			// Removing the entry means a late timeout or a duplicate response no longer finds it.
			Triple<ScheduledFuture<Void>, CommandDomoduleMessage, CommandResponseCallback> requestContext = this.requestContextsByTransactionId.remove(message.getTransactionId());
			// Cancel the timeout for the response
			requestContext.getLeft().cancel(true);
			// Trigger callback on response
			requestContext.getRight().onResponse(requestContext.getMiddle(), message);
		}
	}
	
	/* Protected methods */
	/**
	 * Return the next transaction id to use for messages.
	 */
	protected int getNextTransactionId() {
		// Ids cycle 1, 2, …, 255, 0, 1, …, so they fit in one unsigned byte.
		this.currentTransactionId++;
		if(this.currentTransactionId > 255) {
			this.currentTransactionId = 0;
		}
		return this.currentTransactionId;
	}

	/**
	 * Return the metadata to put as the metadata for outgoing messages.
	 * 
	 * @return the metadata to use for the message. 
	 */
	protected Map<String, Object> getMetaDataForMessage() {
		// The result is a new map filled from the domodule's string metadata, so callers may
		// modify it freely.
		Map<String, Object> metadataForMessage = new HashMap<String, Object>();
		// Copy the MetaData from the Domodule
		for(Entry<String, String> entry : this.getMetaData().entrySet()){
			metadataForMessage.put(entry.getKey(), entry.getValue());
		}
		return metadataForMessage;
	}
}
