package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.alterio.common.inface.SDKManager;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import host.Accounts;

/**
 * The game asks to bind its guest; a mistyped confirmation is refused on the screen, then the
 * server (over https) makes the guest an account, and the game's listener holds the bound user.
 * Asked again for a user no longer a guest, the listener gets null at once and no screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BindGuestTest extends GuestJourney {

	@Test
	public void theGuestIsBoundToANameAndPassword() throws Exception {
		Accounts.Account guest = loginAsGuest();

		// Message code 5 asks for a guest bind.
		SDKManager.sendMessage(5);
		VelritoBindActivity bind = opened(game, VelritoBindActivity.class);
		type(bind, "eff_bind_input_name", "player07");
		type(bind, "eff_bind_input_pw", "secret7");
		type(bind, "eff_bind_input_conpw", "secret8");
		tap(bind, "eff_bind_submit");
		// A mismatched confirmation is refused on the device, before any request is sent.
		assertEquals(string(bind, "eff_reg_conpw_error"), toast());
		assertFalse(server.received.toString().contains("guessBind"));

		type(bind, "eff_bind_input_conpw", "secret7");
		tap(bind, "eff_bind_submit");
		assertTrue(until(bind::isFinishing));
		assertEquals(string(bind, "eff_bind_suc"), toast());
		assertEquals("player07", guest.name);
		assertEquals("secret7", guest.password);
		// State "0" marks a user who is no longer a guest.
		assertEquals("0", guest.state);

		VelritoUser user = gameUser();
		assertEquals(guest.userid, user.getLoginId());
		assertEquals("0", user.getState());
		assertEquals("0", game.getSharedPreferences("velrito", 0).getString("loginState", ""));
		assertEquals("player07", game.getSharedPreferences("velrito", 0).getString("bindAccountName", ""));

		// Asking again for a bound user opens no screen.
		SDKManager.sendMessage(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void aBindAskedWithoutAListenerIsSavedAndCloses() throws Exception {
		Accounts.Account guest = loginAsGuest();
		// With no listener, the bind is still saved and the screen still closes.
		VelritoBasePlatform.getInstance().velritoBindGuestUser(game, null, gameUser());
		VelritoBindActivity bind = opened(game, VelritoBindActivity.class);
		type(bind, "eff_bind_input_name", "player08");
		type(bind, "eff_bind_input_pw", "secret8");
		type(bind, "eff_bind_input_conpw", "secret8");
		tap(bind, "eff_bind_submit");
		assertTrue(until(() -> "0".equals(guest.state)));
		assertTrue(until(bind::isFinishing));
		assertEquals("player08", game.getSharedPreferences("velrito", 0).getString("bindAccountName", ""));
	}

	/** The user the game's SDK side holds: what its bind listener was given. */
	private static VelritoUser gameUser() throws Exception {
		// The user is read from the SDK object's private "userInfo" field, the same object its
		// bind listener was given.
		Object sdk = SDKManager.getSDKInterface();
		Field field = sdk.getClass().getDeclaredField("userInfo");
		field.setAccessible(true);
		return (VelritoUser) field.get(sdk);
	}
}
