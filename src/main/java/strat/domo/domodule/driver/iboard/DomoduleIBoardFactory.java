/*
 * Builds a UDP IBoard domodule from an incoming command message, but only when the message's
 * device model starts with the IBoard model prefix and the bearer manager is a datagram bearer
 * manager. In every other case it returns null. The remote address and port are read from the
 * message metadata. The injected event bus and scheduler are passed to the new domodule, and the
 * message's own parameters then fill in its firmware and device fields.
 */
package strat.domo.domodule.driver.iboard;

import com.google.common.collect.Sets;

import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import net.engio.mbassy.bus.MBassador;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strat.domo.domodule.api.bearer.BearerManager;
import strat.domo.domodule.api.domodule.Domodule;
import strat.domo.domodule.api.factory.DomoduleFactory;
import strat.domo.domodule.api.impl.protocol.command.definition.ManagementCommandParameterDefinition;
import strat.domo.domodule.api.protocol.command.CommandDomoduleMessage;
import strat.domo.domodule.bearer.datagram.AbstractDatagramBearerManager;

public class DomoduleIBoardFactory implements DomoduleFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(DomoduleIBoardFactory.class);
	
	private MBassador<Object> eventBus;
	private ScheduledExecutorService scheduledExecutorService;
	
	@Inject
	public DomoduleIBoardFactory(MBassador<Object> eventBus, ScheduledExecutorService scheduledExecutorService){
		this.eventBus = eventBus;
		this.scheduledExecutorService = scheduledExecutorService;
	}
	
	@Override
	public Domodule createDomodule(CommandDomoduleMessage message, BearerManager bearerManager) {
		Domodule result = null;

		LOGGER.debug("Trying to create a DomoduleIBoard from the message {}.", message);
		
		// Check if it is a IBoard Domodule
		String deviceModel = message.getParameterValueAsString(ManagementCommandParameterDefinition.DEVICE_MODEL);
		// The model test is a prefix match, so "IBoardUDP" and any longer model name beginning
		// with it qualify. The bearer must be a datagram manager because the domodule is addressed
		// by IP address and port.
		if(DomoduleIBoardUDP.isIBoardDomodule(deviceModel) && bearerManager instanceof AbstractDatagramBearerManager) {
			// Create a DomoduleIBoard with the address from the message and the bearer manager from which the message came from
			InetAddress domoduleAddress = (InetAddress) message.getMetaData().get("remote.address");
			Integer domodulePort = (Integer) message.getMetaData().get("remote.port");
			DomoduleIBoardUDP domoduleIBoard = new DomoduleIBoardUDP(domoduleAddress, domodulePort, message.getSrcDomoduleId(), bearerManager, this.eventBus, this.scheduledExecutorService);
			domoduleIBoard.setDescription("A Domodule based on the IBoard");

			// Load data from message
			domoduleIBoard.updateDomoduleFromMessage(message);
			result = domoduleIBoard;
		}
		
		return result;
	}

	@Override
	public Set<String> getSupportedModel() {
		// The set holds only the prefix constant, even though creation accepts any model that
		// starts with it.
		return Sets.newHashSet(DomoduleIBoardUDP.DEVICE_MODEL);
	}
}
