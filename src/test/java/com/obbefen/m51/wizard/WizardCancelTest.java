package com.obbefen.m51.wizard;

import static org.junit.Assert.assertTrue;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J3, declined: Cancel on the found-gateway screen stops the search and the app's services, and the app ends. */
@RunWith(RobolectricTestRunner.class)
public class WizardCancelTest {
	@Test
	public void cancelEndsTheApp() {
		Host.network(true, false);
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof ManualHaveFoundHost, 3000));
		Ui.tap(R.id.setting_cancel);
		assertTrue(Engine.get().commands.contains("IGCPStop 1"));
		assertTrue(Host.services.toString(), Host.services.isEmpty());
		assertTrue(main.isFinishing());
		assertTrue(Host.activities.isEmpty());
	}
}
