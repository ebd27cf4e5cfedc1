/*
 * Checks that CameraParcer reads the button type, the button label and the e-mail from plugin XML,
 * and that text which is not XML leaves all three empty.
 */
package com.peldelin.u52840p101001.embedded.CameraPlugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraParcerTest {

	@Test
	public void readsTheButtonSettingAndLeavesBrokenXmlEmpty() {
		CameraParcer parcer = new CameraParcer("<data><button><type>photo</type><label>Take a picture</label></button><email>photos@example.com</email></data>");
		parcer.parse();
		assertEquals("photo", parcer.getButtonType());
		assertEquals("Take a picture", parcer.getButtonLabel());
		assertEquals("photos@example.com", parcer.getEmail());

		parcer = new CameraParcer("this is not xml");
		parcer.parse();
		// The concatenation is empty only if all three getters return empty strings; a null would
		// add "null".
		assertEquals("", parcer.getButtonType() + parcer.getButtonLabel() + parcer.getEmail());
	}
}
