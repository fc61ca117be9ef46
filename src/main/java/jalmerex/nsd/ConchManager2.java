package jalmerex.nsd;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmsdualcore.service.conch.ConchPushInfo;
import com.tencent.tmsdualcore.service.conch.IConchPushListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.SharkContext;
import pelmelix.common.TMDUALSDKContext;
import pelmelix.common.catfish.ICatfishInterface;
import pelmelix.common.catfish.INetworkProxy;
import pelmelix.common.sharknetwork.ISharkCallBack;

public class ConchManager2 {

	private static volatile ConchManager2 instance = null;
	private com.tencent.tmsdualcore.service.conch.b conchService;
	private Object lock;
	private ICatfishInterface cloudInterface;
	private volatile boolean initialized = false;
	private ArrayList pendingIds = new ArrayList();

	IConchPushListener pushListener = new IConchPushListener() {

		@Override
		public void onRecvCache(ConchPushInfo pushinfo) {
		}

		@Override
		public void onRecvPush(ConchPushInfo pushinfo) {

			// Any exception escaping a case, such as a NumberFormatException from an unguarded
			// parse, is swallowed here. Settings written before the throw stay written, and that
			// push's closing conchService.a call is skipped.
			try {

				if (pushinfo == null || pushinfo.mConch == null)
					return;
				// A push that carries revoke info is dropped before decoding, and no
				// conchService.a call is made for it.
				if (pushinfo.mRevokeInfo != null) {
					return;
				}

				switch (pushinfo.mConch.a) {
				case 962: {
					// The first value goes through Integer.parseInt, so a non-numeric value throws
					// to the outer catch.
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						int val = Integer.parseInt(pdu.values.get(0));
						AppSettings.getInstance().setConch962Slot0(val);
						// Cases end with this call. The last argument is 1 once the values were
						// applied and 2 when decoding gave no values or too few of them.
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6169: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						// The whole value list is saved, not only the first entry.
						PushDataStore.getInstance().save(pdu.values);
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6028: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						String val = pdu.values.get(0);
						AppSettings settings = AppSettings.getInstance();
						settings.setConch6028Slot0(val);
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6032: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						String val = pdu.values.get(0);
						if (!TextUtils.isEmpty(val)) {
							AppSettings settings = AppSettings.getInstance();
							settings.setConch6032Slot0(val);
						}
						// The second and third values are optional. Empty ones leave the stored
						// value unchanged.
						if (pdu.values.size() >= 2) {
							String ip = pdu.values.get(1);
							if (!TextUtils.isEmpty(ip)) {
								RConfigStore
										.getInstance()
										.setConch6032Slot1(ip);
							}
						}

						if (pdu.values.size() >= 3) {
							String port2 = pdu.values.get(2);
							if (!TextUtils.isEmpty(port2)) {
								RConfigStore
										.getInstance()
										.setConch6032Slot2(port2);
							}

						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6034: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					// If the time fails to parse it is skipped. The host is still stored and
					// result 1 is still reported.
					if (pdu != null && pdu.values != null && pdu.values.size() >= 2) {
						String host = pdu.values.get(0);
						String time = pdu.values.get(1);
						RConfigStore.getInstance()
								.setConch6034Slot0(host);

						try {
							RConfigStore.getInstance()
									.setConch6034Slot1(Integer.parseInt(time));
						} catch (Exception e) {
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6039: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					// Five values are required. The sixth to eighth are optional and are read only
					// when present.
					if (pdu != null && pdu.values != null && pdu.values.size() >= 5) {
						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);
						String val3 = pdu.values.get(2);
						String val4 = pdu.values.get(3);
						String val5 = pdu.values.get(4);

						// Each slot is parsed in its own try, so one malformed number is skipped
						// while the remaining slots are still stored. An empty string leaves the
						// stored value unchanged.
						if (!TextUtils.isEmpty(val1)) {
							try {
								AppSettings
										.getInstance()
										.setConch6039Slot0(Long.parseLong(val1));
							} catch (Exception e) {

							}
						}
						if (!TextUtils.isEmpty(val2)) {
							try {
								AppSettings
										.getInstance()
										.setConch6039Slot1(Long.parseLong(val2));
							} catch (Exception e) {

							}
						}
						if (!TextUtils.isEmpty(val3)) {
							AppSettings.getInstance()
									.setConch6039Slot2(val3);
						}
						if (!TextUtils.isEmpty(val4)) {
							try {
								AppSettings
										.getInstance()
										.setConch6039Slot3(Long.parseLong(val4));
							} catch (Exception e) {

							}
						}
						if (!TextUtils.isEmpty(val5)) {
							try {
								AppSettings
										.getInstance()
										.setConch6039Slot4(Long.parseLong(val5));
							} catch (Exception e) {
							}
						}
						if (pdu.values.size() >= 6) {
							String val6 = pdu.values.get(5);
							if (!TextUtils.isEmpty(val6)) {
								try {
									RConfigStore.getInstance()
											.setConch6039Slot5(Long.parseLong(val6));
								} catch (Exception e) {

								}
							}
						}
						if (pdu.values.size() >= 7) {
							String val7 = pdu.values.get(6);
							if (!TextUtils.isEmpty(val7)) {
								try {
									RConfigStore.getInstance()
											.setConch6039Slot6(Integer.parseInt(val7));
								} catch (Exception e) {

								}
							}
						}
						if (pdu.values.size() > 7) {
							// the eighth value holds two flags separated by ';'
							String val8 = pdu.values.get(7);
							if (!TextUtils.isEmpty(val8)) {
								// Each part becomes true only when it is exactly "1". For example,
								// "1;0" and "1" set Part0 true and Part1 false.
								String[] vv = val8.split(";");
								RConfigStore.getInstance()
										.setConch6039Slot7Part0("1".equals(vv[0]));
								RConfigStore.getInstance()
										.setConch6039Slot7Part1(vv.length > 1 && "1".equals(vv[1]));
							}
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				case 6040: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					if (pdu != null && pdu.values != null && pdu.values.size() >= 3) {
						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);
						String val3 = pdu.values.get(2);
						// The fourth value is optional. When it is absent it is null, and
						// TextUtils.isEmpty skips it.
						String val4 = pdu.values.size() > 3 ? pdu.values.get(3) : null;

						if (!TextUtils.isEmpty(val1)) {
							AppSettings settings = AppSettings
									.getInstance();
							settings.setConch6040Slot0(Long.parseLong(val1));
						}

						if (!TextUtils.isEmpty(val2)) {
							AppSettings settings = AppSettings
									.getInstance();
							settings.setConch6040Slot1(val2);
						}

						if (!TextUtils.isEmpty(val3)) {
							AppSettings settings = AppSettings
									.getInstance();
							// Any text other than "1" stores false.
							settings.setConch6040Slot2("1".equals(val3));
						}
						if (!TextUtils.isEmpty(val4)) {
							AppSettings settings = AppSettings
									.getInstance();
							settings.setConch6040Slot3(Long.parseLong(val4));
						}

						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 6041: {

					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() >= 2) {

						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);

						if (!TextUtils.isEmpty(val1)) {

							// "1" clears the stored values
							if ("1".equals(val1)) {
								// Longs reset to 0, ints to -1 and texts to null. Any first value
								// other than "1" leaves all of them untouched.
								AppSettings
										.getInstance()
										.setStoredLongFirst(0L);
								AppSettings.getInstance().setStoredIntFirst(-1);
								AppSettings.getInstance().setStoredTextFirst(null);

								AppSettings
										.getInstance()
										.setStoredLongSecond(0L);
								AppSettings.getInstance().setStoredIntSecond(-1);
								AppSettings.getInstance().setStoredTextSecond(null);

								AppSettings.getInstance().setStoredIntThird(-1);
								AppSettings.getInstance().setStoredTextThird(null);
								AppSettings.getInstance().setStoredTextFourth(null);

							}
						}

						if (!TextUtils.isEmpty(val2)) {
							AppSettings.getInstance().setConch6041Slot1(("1".equals(val2)));
						}

						if (pdu.values.size() >= 3) {
							String val3 = pdu.values.get(2);
							if (!TextUtils.isEmpty(val3)) {
								AppSettings.getInstance()
										.setConch6041Slot2("1".equals(val3));
							}
						}

						if (pdu.values.size() >= 4) {
							String val4 = pdu.values.get(3);
							if (!TextUtils.isEmpty(val4)) {
								try {
									RConfigStore.getInstance()
											.setConch6041Slot3(Long.parseLong(val4));
								} catch (Exception e) {
								}
							}
						}
						if (pdu.values.size() >= 5) {
							String val5 = pdu.values.get(4);
							if (!TextUtils.isEmpty(val5)) {
								try {
									RConfigStore.getInstance()
											.setConch6041Slot4(true, ("1".equals(val5)));
								} catch (Exception e) {
								}
							}
						}

						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);

					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}

					break;
				}

				case 6047: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					if (pdu != null && pdu.values != null && pdu.values.size() >= 5) {
						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);
						String val3 = pdu.values.get(2);
						String val4 = pdu.values.get(3);
						String val5 = pdu.values.get(4);

						if (!TextUtils.isEmpty(val1)) {
							RConfigStore.getInstance().setConch6047Slot0("1".equals(val1));
						}
						if (!TextUtils.isEmpty(val2)) {
							RConfigStore.getInstance().setConch6047Slot1("1".equals(val2));
						}
						if (!TextUtils.isEmpty(val3)) {
							RConfigStore.getInstance().setConch6047Slot2("1".equals(val3));
						}
						if (!TextUtils.isEmpty(val4)) {
							// The value is parsed as an int and then widened. Only numbers within
							// int range are accepted, even though the slot takes a long.
							RConfigStore.getInstance().setConch6047Slot3(Integer.parseInt(val4));
						}
						if (!TextUtils.isEmpty(val5)) {
							RConfigStore.getInstance().setConch6047Slot4("1".equals(val5));
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 6048: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					// All four values are read, so a payload with fewer than four is rejected as a
					// whole with result 2.
					if (pdu != null && pdu.values != null && pdu.values.size() >= 4) {
						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);

						if (!TextUtils.isEmpty(val1)) {
							RConfigStore.getInstance().setConch6048Slot0(Long.parseLong(val1));
						}
						if (!TextUtils.isEmpty(val2)) {
							RConfigStore.getInstance().setConch6048Slot1(val2);
						}

						String val3 = pdu.values.get(2);
						String val4 = pdu.values.get(3);

						if (!TextUtils.isEmpty(val3)) {
							RConfigStore.getInstance().setConch6048Slot2(Long.parseLong(val3));
						}
						if (!TextUtils.isEmpty(val4)) {
							RConfigStore.getInstance().setConch6048Slot3(val4);
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 6050: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);

					if (pdu != null && pdu.values != null && pdu.values.size() >= 3) {
						String val1 = pdu.values.get(0);
						String val2 = pdu.values.get(1);
						String val3 = pdu.values.get(2);

						if (!TextUtils.isEmpty(val1)) {
							RConfigStore.getInstance().setConch6050Slot0(Long.parseLong(val1));
						}
						if (!TextUtils.isEmpty(val2)) {
							RConfigStore.getInstance().setConch6050Slot1(Long.parseLong(val2));
						}
						if (!TextUtils.isEmpty(val3)) {
							RConfigStore.getInstance().setConch6050Slot2(Long.parseLong(val3));
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 6200: {
					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						String val = pdu.values.get(0);
						// The second value is optional and is null when absent.
						String val2 = pdu.values.size() > 1 ? pdu.values.get(1) : null;
						if (!TextUtils.isEmpty(val)) {
							AppSettings settings = AppSettings.getInstance();
							settings.setConch6200Slot0(Long.parseLong(val));
						}

						if (!TextUtils.isEmpty(val2)) {
							AppSettings settings = AppSettings.getInstance();
							settings.setConch6200Slot1(Long.parseLong(val2));
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);
					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 2061: {

					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						String val = pdu.values.get(0);
						if (!TextUtils.isEmpty(val)) {
							AppSettings.getInstance()
									.setConch2061Slot0("1".equals(val));
						}

						if (pdu.values.size() > 1) {
							String val2 = pdu.values.get(1);
							if (!TextUtils.isEmpty(val2)) {
								RConfigStore.getInstance()
										.setConch2061Slot1(val2);
							}
						}

						if (pdu.values.size() > 2) {
							String val3 = pdu.values.get(2);
							if (!TextUtils.isEmpty(val3)) {
								AppSettings.getInstance()
										.setConch2061Slot2(Long.parseLong(val3));
							}
						}

						// The fourth value (index 3) is never read. The fifth onward are each
						// optional.
						if (pdu.values.size() > 4) {
							String val5 = pdu.values.get(4);
							if (!TextUtils.isEmpty(val5)) {
								AppSettings.getInstance()
										.setConch2061Slot4("1".equals(val5));
							}
						}

						if (pdu.values.size() > 5) {
							String val6 = pdu.values.get(5);
							if (!TextUtils.isEmpty(val6)) {
								RConfigStore.getInstance()
										.setConch2061Slot5(("1".equals(val6)));
							}

						}
						if (pdu.values.size() > 6) {
							String val7 = pdu.values.get(6);
							if (!TextUtils.isEmpty(val7)) {
								RConfigStore.getInstance()
										.setConch2061Slot6(("1".equals(val7)));
							}

						}
						if (pdu.values.size() > 7) {

							String val8 = pdu.values.get(7);
							if (!TextUtils.isEmpty(val8)) {
								RConfigStore.getInstance()
										.setConch2061Slot7(Long.parseLong(val8));
							}
						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);

					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}

				case 2071: {

					ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(), false);
					if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
						// Each parse has its own try, so a bad first number does not stop the
						// second from being stored.
						try {
							String val = pdu.values.get(0);
							if (!TextUtils.isEmpty(val)) {
								AppSettings.getInstance()
										.setConch2071Slot0(Integer.parseInt(val));
							}
						} catch (Exception e) {

						}

						try {
							if (pdu.values.size() > 1) {
								String val2 = pdu.values.get(1);
								if (!TextUtils.isEmpty(val2)) {
									AppSettings.getInstance()
											.setConch2071Slot1(Integer.parseInt(val2));
								}
							}
						} catch (Exception e) {

						}
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 1);

					} else {
						conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a, pushinfo.mConch.c,
								3, 2);
					}
					break;
				}
				default: {
					try {
						// Unhandled ids are processed only when an outer callback exists. Without
						// one, nothing is stored and no conchService.a call is made.
						if (TMDUALSDKContext.getCloudOuterCallback() != null) {

							ConchConfig pdu = (ConchConfig) JceDecoder.decode(pushinfo.mConch.b, new ConchConfig(),
									false);

							if (pdu != null && pdu.values != null && pdu.values.size() != 0) {
								// extra stays -1 when mConch.d is null.
								long extra = -1;
								if (pushinfo.mConch.d != null) {
									extra = pushinfo.mConch.d.a;
								}

								boolean ret = TMDUALSDKContext.getCloudOuterCallback()
										.shouldAccept(pushinfo.mConch.a, extra, pdu.values);
								// The callback's return value decides between result 1 and result
								// 2.
								if (ret) {
									conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a,
											pushinfo.mConch.c, 3, 1);
								} else {
									conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a,
											pushinfo.mConch.c, 3, 2);
								}
							} else {
								conchService.a(pushinfo.mTaskId, pushinfo.mTaskSeqno, pushinfo.mConch.a,
										pushinfo.mConch.c, 3, 2);
							}
						}
					} catch (Throwable e) {
					}
				}
				break;
				}
			} catch (Throwable e) {

			}
		}
	};

	/**
	 * The instance is created lazily. The second null check inside the lock stops two threads that
	 * both saw null from each building an instance.
	 */
	public static ConchManager2 getInstance() {
		if (instance == null) {
			synchronized (ConchManager2.class) {
				if (instance == null) {
					instance = new ConchManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * If CatfishConfigManager.getInstance throws, cloudInterface stays null, and refresh and
	 * initNetwork then skip every call on it.
	 */
	private ConchManager2() {
		conchService = com.tencent.tmsdualcore.service.conch.b.a();
		lock = new Object();
		try {
			cloudInterface = CatfishConfigManager.getInstance();
		} catch (Throwable e) {

		}
	}

	/**
	 * initNetwork runs first so the listener and proxy are in place before the optional cloud pull
	 * and the conchService.a(-1) call.
	 */
	public void refresh(boolean cloud) {
		try {
			initNetwork();

			if (cloud && cloudInterface != null)
				cloudInterface.pull();
			synchronized (lock) {

				conchService.a(-1);
			}
		} catch (Throwable e) {

		}
	}

	public void initNetwork() {
		synchronized (lock) {

			try {

				// initialized is set only after every step succeeds. A call that threw partway is
				// therefore attempted again on the next call, under the same lock.
				if (initialized)
					return;

				// -1 is the only id added to pendingIds before it is registered with pushListener.
				pendingIds.add(-1);
				conchService.a(pendingIds, pushListener);

				final INetworkProxy proxy = new INetworkProxy() {

					@Override
					public WeakReference sendShark(int cmd, JceStruct request, JceStruct response, int flag,
							ISharkCallBack callback) {

						// Returns null instead of sending when SharkContext has no queue.
						if (!SharkContext.hasSharkQueue())
							return null;

						return SharkContext.sendShark(cmd, request, response, flag, callback);
					}

					@Override
					public void registerConchPush(List ids, IConchPushListener pushListener) {
						conchService.a(ids, pushListener);
					}

					@Override
					public void unRegisterConchPush(int pushId) {
					}

					@Override
					public void reportConchResult(long taskId, long extraId, int pushId, int result, int isDeal,
							int pushType) {
						conchService
								.a(taskId, extraId, pushId, result, isDeal, pushType);
					}

					@Override
					public void pullConch(int type) {
						conchService.a(type);
					}

					@Override
					public void reportFeatures(final ArrayList ids) {
						conchService.a(ids);
					}
				};
				if (cloudInterface != null)
					cloudInterface.init(proxy);

				initialized = true;
			} catch (Throwable e) {

			}
		}
	}
}
