package com.belledor.common.android.provider;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

	private volatile UpdateHomeScreenEvent received;

	@Subscribe
	public void onUpdateHomeScreenEvent(UpdateHomeScreenEvent event) {
		received = event;
	}

	@Test
	public void eventPostedFromWorkerThreadReachesSubscriber() throws Exception {
		// The command processor posts from its worker thread.
		BusProvider.getInstance().register(this);
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				BusProvider.getInstance().post(new UpdateHomeScreenEvent(true));
			}
		});
		worker.start();
		worker.join();
		BusProvider.getInstance().unregister(this);
		assertNotNull(received);
	}
}
