package detecto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric's Bluetooth device, with the RFCOMM socket that the app opens handed to the
 * Détectomètre's stand-in when the device is that box.
 */
@Implements(BluetoothDevice.class)
public class ShadowDetecto extends ShadowBluetoothDevice
{
	@RealObject
	private BluetoothDevice appareil;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException
	{
		Detecto boite = Detecto.active;
		if(boite == null || !boite.appareil.getAddress().equals(appareil.getAddress()))
		{
			throw new IOException("Aucune Détectomètre à l'adresse " + appareil.getAddress());
		}
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		boite.servir(socket);
		return socket;
	}
}
