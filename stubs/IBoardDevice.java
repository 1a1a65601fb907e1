// A plain stand-in for the IBoard hardware, on the JDK alone. Its arguments are in the README.
import java.net.*;
import java.nio.ByteBuffer;

public class IBoardDevice {

	private static DatagramSocket socket;

	public static void main(String[] args) throws Exception {
		socket = new DatagramSocket(Integer.parseInt(args[1]), InetAddress.getLoopbackAddress());
		socket.connect(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		int id = Integer.parseInt(args[2]);
		int version = Integer.parseInt(args[5]);
		send(id, 0, 0x00, 0x00, 1, args[3], 2, args[4], 3, 2, 0x1B, 0x0A, 4, "IBoardDevice", 5, 2, version >> 8, version);
		byte[] request = new byte[1500];
		while(true) {
			DatagramPacket packet = new DatagramPacket(request, request.length);
			socket.receive(packet);
			byte sensorIndex = packet.getLength() > 13 ? request[13] : 0;
			System.out.println("Command " + request[10] + ", transaction " + (request[8] & 0xFF) + ", sensor index " + sensorIndex);
			boolean temperature = request[10] == 0x03;
			if(request[9] == 0x01 && (temperature || request[10] == 0x04)) {
				int reading = Integer.parseInt(args[temperature ? 6 : 7]);
				send(id, request[8], 0x01, temperature ? 0x55 : 0x56, 1, 1, sensorIndex, 2, 2, reading >> 8, reading);
			}
		}
	}

	// Each number a byte, each string its length and its UTF-8 bytes
	private static void send(int id, Object... bytes) throws Exception {
		ByteBuffer datagram = ByteBuffer.allocate(1500).putInt(id).putInt(0);
		for(Object value : bytes) {
			if(value instanceof String) {
				byte[] text = ((String) value).getBytes("UTF-8");
				datagram.put((byte) text.length).put(text);
			} else {
				datagram.put(((Number) value).byteValue());
			}
		}
		socket.send(new DatagramPacket(datagram.array(), datagram.position()));
	}
}
