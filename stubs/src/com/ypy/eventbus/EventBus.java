// Stand-in for the com.ypy build of EventBus, which is not served: hands every call on to
// greenrobot's EventBus 2.4, which keeps the same onEvent convention.
package com.ypy.eventbus;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();
	private final de.greenrobot.event.EventBus mBus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		mBus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		mBus.unregister(subscriber);
	}

	public void post(Object event) {
		mBus.post(event);
	}
}
