/*
 * Command-line demo that listens for devices on the UDP port given as the first argument, creates
 * a Domodule for each newly discovered supported model, and sends each command typed on standard
 * input to every known device. Discovery runs on the bearer's receive thread through the event bus
 * handler while main reads input, so the device map is a ConcurrentHashMap. Responses and failures
 * come back through this object's CommandResponseCallback methods and are printed.
 */
package strat.domo.domodule.example;

import java.util.*;
import java.util.concurrent.*;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

import strat.domo.domodule.api.domodule.*;
import strat.domo.domodule.api.impl.event.*;
import strat.domo.domodule.api.impl.protocol.command.definition.*;
import strat.domo.domodule.api.protocol.command.*;
import strat.domo.domodule.bearer.datagram.UDPBearerManager;
import strat.domo.domodule.driver.iboard.DomoduleIBoardFactory;
import strat.domo.domodule.driver.iboard.command.*;

public class IBoardExample implements CommandResponseCallback {

	/**
	 * Written by the receive thread and iterated by the main thread.
	 */
	private Map<DomoduleId, Domodule> domodules = new ConcurrentHashMap<DomoduleId, Domodule>();
	private DomoduleIBoardFactory factory;
	private UDPBearerManager bearerManager;

	public static void main(String[] args) throws Exception {
		MBassador<Object> eventBus = new MBassador<Object>();
		IBoardExample example = new IBoardExample();
		example.factory = new DomoduleIBoardFactory(eventBus, Executors.newSingleThreadScheduledExecutor());
		// Subscribed before the bearer exists, because the bearer starts receiving inside its
		// constructor.
		eventBus.subscribe(example);
		// Only messages of the management and IBoard sets are decoded; the bearer logs and drops
		// anything else.
		example.bearerManager = new UDPBearerManager(Integer.parseInt(args[0]), eventBus, ManagementCommandSetDefinition.getInstance(), IBoardCommandSetDefinition.getInstance());
		System.out.println("Waiting for the models " + example.factory.getSupportedModel());

		Scanner input = new Scanner(System.in);
		while(input.hasNextLine()) {
			String line = input.nextLine().trim();
			// Appending " 0" gives every line a second word: "GET_TEMPERATURE" gets index 0, and
			// "GET_TEMPERATURE 2" keeps 2 as words[1]; an empty line gives an empty first word,
			// which valueOf rejects.
			String[] words = (line + " 0").split("\\s+");
			IBoardCommandDefinition command;
			byte[] sensorIndex;
			try {
				// valueOf needs the exact constant name; parseByte's NumberFormatException is also
				// an IllegalArgumentException, so an index such as 200, above 127, is reported as
				// an unknown command too.
				command = IBoardCommandDefinition.valueOf(words[0]);
				sensorIndex = new byte[] {Byte.parseByte(words[1])};
			} catch(IllegalArgumentException e) {
				System.out.println("Unknown command: " + line);
				continue;
			}
			// Sends to every device discovered so far; the cast requires each Domodule to also
			// implement CommandDomodule.
			for(Domodule domodule : example.domodules.values()) {
				// A command that declares no parameters goes out without a list or a callback; any
				// other command carries the typed index as SENSOR_INDEX and reports back through
				// this object.
				if(command.getCommandParameterDefinitions().isEmpty()) {
					((CommandDomodule) domodule).sendCommand(command);
				} else {
					((CommandDomodule) domodule).sendCommand(command, Arrays.asList(new CommandParameter(IBoardCommandParameterDefinition.SENSOR_INDEX, sensorIndex)), example);
				}
			}
		}
	}

	@Override
	public void onResponse(CommandDomoduleMessage request, CommandDomoduleMessage response) {
		// Each parameter prints as an unsigned big-endian number, so value bytes {1, 2} print as
		// 258.
		String line = "Domodule " + response.getSrcDomoduleId() + ": " + response.getCommand().getName();
		for(CommandParameter parameter : response.getParameters()) {
			line += " " + parameter.getDefinition().getName() + "=" + parameter.getValueAsUnsignedShort();
		}
		System.out.println(line);
	}

	@Override
	public void onFailure(CommandDomoduleMessage request, Exception exception) {
		// Names the device by the request's destination, since a failure has no response to take a
		// source from.
		System.out.println("Domodule " + request.getDstDomoduleId() + ": " + request.getCommand().getName() + " failed: " + exception);
	}

	@Handler
	public void onMessageReceived(CommandDomoduleMessageReceivedEvent event) {
		CommandDomoduleMessage message = event.getDomoduleMessage();
		// Only discovery notifications from ids not yet known create a device, so a repeated
		// announcement keeps the existing Domodule.
		if(message.getCommand() == ManagementCommandDefinition.DISCOVERY_NOTIFICATION && !this.domodules.containsKey(message.getSrcDomoduleId())) {
			Domodule domodule = this.factory.createDomodule(message, this.bearerManager);
			// A null from the factory means no driver for the model, which is reported from the
			// DEVICE_MODEL text.
			if(domodule == null) {
				System.out.println("No driver for the model " + message.getParameterValueAsString(ManagementCommandParameterDefinition.DEVICE_MODEL));
			} else {
				this.domodules.put(domodule.getId(), domodule);
				System.out.println("Domodule created: " + describe(domodule));
			}
		}
	}

	@Handler
	public void onDomoduleUpdated(DomoduleUpdatedEvent event) {
		System.out.println("Domodule updated: " + describe(event.getDomodule()));
	}

	private static String describe(Domodule domodule) {
		// Unset fields print as null, so a device without a version shows as vnull.
		return domodule.getId() + " " + domodule.getName() + ", " + domodule.getModel() + ", firmware " + domodule.getFirmwareName() + " " + domodule.getFirmwareId() + " v" + domodule.getFirmwareVersion();
	}
}
