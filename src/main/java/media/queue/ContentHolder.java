package media.queue;

import analytics.AnalyticsClient;

import app.chat.Attachment;
import app.chat.ChatError;

import app.chat2.ChatCallback;
import app.chat2.ChatManager2;
import app.chat2.ChatScreen;
import app.chat2.DismissListener;
import app.chat2.LoadCallback;
import app.chat2.LoadTask;
import app.chat2.LocationViewHolder;
import app.chat2.MessageItem;
import app.chat2.MessageMenuUtils;
import app.chat2.PopupController;
import app.chat2.Requester;
import app.chat2.ResponseHandler;
import app.chat2.ThemeConfig;
import app.chat2.ThreadListFragment;

import app.subtitle.TimedText;

import audio.AudioEvents;
import audio.CodecAudioRenderer;
import audio.EventTask;

import auth.AuthApi;
import auth.AuthClient;
import auth.AuthService;
import auth.TokenCallback;
import auth.TokenRequest;

import binder.ParcelWriter;

import bridge.EventBridge;

import channel.CallHandler;
import channel.CallRequest;
import channel.CallResult;
import channel.EventReceiver;
import channel.EventStreamHandler;

import cluster.ClusterRenderer;

import codec.CryptoSettings;

import core.MediaConstants;

import crash.EventLogger;

import crypto.EngineFactory;
import crypto.EngineSource;

import detection.AppContextSource;

import device.DeviceChecker;

import drm.SessionError;
import drm.SessionEvents;

import feed.FeedSource;

import imaging.BitmapEntry;
import imaging.ResultListener;

import layout.CreateMenuListener;
import layout.ItemManager;
import layout.ItemParams;

import mapview.MapMarker;

import markers.MarkerClickHandler;

import net.NetworkError;

import places.Place;
import places.PlaceListener;

import plugin.MethodResult;

import reports.ReportController;

import retry.RetryPolicy;

import startup.StartupTask;

import stream.StreamOpener;

import support.ParentActivities;
import support.TaskUtil;

import tasks.CompleteListener;
import tasks.CompletionSource;
import tasks.PendingTask;
import tasks.ResultContinuation;

import ui.Checks;

import util.NullChecks;

import vision.LoggerHolder;

import work.Cancelable;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.mlkit_vision_face_bundled.B7_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.y7_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.z7_2;
import com.google.android.gms.tasks.Task;
import com.orange.myorange.obw.SAMEAFirebaseMessagingService;

import java.io.ByteArrayInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.NoSuchPaddingException;

/**
 * One class serving many callback interfaces. value holds the object each method casts to its own
 * expected type, and type selects the role only where a method switches on it. A call on an
 * instance whose value has another type throws ClassCastException.
 */
public final class ContentHolder implements TimedText,
  EngineFactory,
  MarkerClickHandler,
  EventStreamHandler,
  ResultListener,
  ResponseHandler,
  DismissListener,
  ChatCallback,
  CompleteListener,
  EventLogger,
  ResultContinuation,
  StreamOpener,
  CallHandler,
  CreateMenuListener, Cancelable {
		public final int type;
		public Object value;
		
		/**
		 * The flag is ignored and value stays null until assigned.
		 */
		public ContentHolder(int type, boolean flag) {
			this.type = type;
		}

		// Sends the token request to the service in a binder transaction
		@Override
		public void writeTokenToParcel(Object clientObject, Object sourceObject) {
			AuthClient client = (AuthClient) clientObject;
			CompletionSource source = (CompletionSource) sourceObject;
			TokenCallback callback = new TokenCallback(source);
			AuthService service = (AuthService) client.getService();
			TokenRequest request = (TokenRequest) this.value;
			Parcel parcel = Parcel.obtain();
			// The write order must match what the service reads. The 1 marks a non-null parcelable
			// ahead of the request itself.
			parcel.writeInterfaceToken(service.n);
			ParcelWriter.writeBinder(parcel, callback);
			parcel.writeInt(1);
			request.writeToParcel(parcel, 0);
			parcel.writeStrongBinder(null);
			service.i2(parcel, 2);
		}

		// Answers the "check" method call with the checker's status
		@Override
		public void onMethodCall(CallRequest call, CallResult result) {
			// Any other method name is answered with notImplemented.
			if ("check".equals(call.method)) {
				String status = ((DeviceChecker) this.value).getStatus();
				((MethodResult) result).success(status);
			} else {
				((MethodResult) result).notImplemented();
			}
		}

		@Override
		public View getChildAtIndex(int index) {
			return ((ItemManager)this.value).childAt(index);
		}

		// Only a single event time, at zero
		@Override
		public long getZeroOffset(int index) {
		   // Only index 0 is valid, matching the single event time.
		   Checks.checkArgument(index == 0);
		   return 0L;
		}

		
		// Index of the next event time after the given time
		@Override
		public int getNegativeOffset(long timeUs) {
			// A negative time has the event at zero next, so index 0. Otherwise no later event
			// exists and -1 is returned.
			return timeUs < 0L ? 0 : -1;
		}

		
		// Retries the load unless more than 10 attempts were made
		@Override
		public void onDataReceived(NetworkError networkError) {
			ChatError error = ChatError.from(networkError);
			LoadTask task = (LoadTask) this.value;
			Requester requester = (Requester) task.requester;
			int retries = requester.retryCount;
			LoadCallback callback = (LoadCallback) task.callback;
			// More than 10 retries ends the loop: the count resets and the error is reported.
			// Retrying at count 10 sets it to 11, so the next failure gives up.
			if (retries > 10) {
				requester.retryCount = 0;
				callback.onError(error);
			} else {
				// Errors with code -3 retry without counting toward the limit.
				if (error.code != -3) {
					requester.retryCount = retries + 1;
				}
				requester.load((Attachment) task.attachment, callback);
			}
			// Runs on both the retry and the give-up path.
			Requester.finish((Requester) task.requester, true);
		}
		
		
		@Override
		public void applyResult(BitmapEntry entry, boolean immediate) {
		  LoadTask task = (LoadTask) this.value;
		  if (entry != null && entry.bitmap != null) {
			  // Only a non-immediate result calls finish. A missing entry or bitmap reports empty
			  // instead.
			  if (!immediate) {
				  Requester.finish((Requester) task.requester, true);
			  }
			  ((LoadCallback) task.callback).onResult(entry, immediate);
		  } else {
			  ((LoadCallback) task.callback).onEmpty();
		  }
		}

		@Override
		public void onMessageAdded(ChatError error) {
			((ThreadListFragment)this.value).refreshLayout.setRefreshing(false);
		}

		@Override
		public void onMessagesLoaded(ArrayList list) {
			((ThreadListFragment)this.value).refreshLayout.setRefreshing(false);
		}

		@Override
		public void onStop() {}

		// Shows the loaded content with the themed background
		@Override
		public void onResponse(Object response) {
			LocationViewHolder holder = (LocationViewHolder) this.value;
			holder.message.rendered = true;
			View content = holder.contentView;
			// 0 and 8 are View.VISIBLE and View.GONE: content shows and the loading view is
			// removed from layout.
			content.setVisibility(0);
			holder.loadingView.setVisibility(8);
			content.setVisibility(0);
			MessageItem item = holder.item;
			ThemeConfig theme = holder.theme;
			MessageMenuUtils.bind(holder.menu, item, theme);
			content.setBackground(ThemeConfig.bubbleBackground(holder.itemView.getContext(), theme.style.radius, theme.color));
		}

		@Override
		public void onDismiss() {
		  switch(this.type) {
		      // Type 4 holds an EventBridge. Every other type is expected to hold a
		      // PopupController whose host is a ChatScreen.
		      case 4:
		    	  ((EventBridge)this.value).plugin.eventSink = null;
		    	  return;
		      default:
		    	  ((ChatScreen)((PopupController)this.value).host).messageList.popup = null;
		    	  ChatScreen.popupShown = false;
		    	  return;
		  }
		}
		
		@Override
		public void cancel() {}

		@Override
		public void logAppEvent(Bundle bundle) {
			((AnalyticsClient)this.value).logEvent("clx", "_ae", bundle);
		}

		
		@Override
		public void onTaskCompleted(Task task) {
			((CountDownLatch)this.value).countDown();
		}

		// Logs the audio sink error and reports it on the event handler
		public void reportSinkError(Exception e) {
			Checks.logError("MediaCodecAudioRenderer", "Audio sink error", e);
			AudioEvents events = ((CodecAudioRenderer)this.value).eventDispatcher;
			Handler handler = events.handler;
			if (handler != null) {
				// Without a handler the error is only logged.
				handler.post(new EventTask(events, e, 5));
			}
		}
		
		
		////////////////////////////////////////////////////
		//           RECYCLER_VIEW INTERFACE
		///////////////////////////////////////////////////
		
		// Left edge of the child including its decoration insets and margin
		@Override
		public int getMarginLeft(View view) {
		  ItemParams params = (ItemParams)view.getLayoutParams();
		  // Left 100, inset 4 and margin 8 give 88.
		  return view.getLeft() - ((ItemParams)view.getLayoutParams()).decorInsets.left - params.leftMargin;
		}

		
		// Right edge of the child including its decoration insets and margin
		@Override
		public int getMarginRight(View view) {
		  ItemParams params = (ItemParams)view.getLayoutParams();
		  return view.getRight() + ((ItemParams)view.getLayoutParams()).decorInsets.right + params.rightMargin;
		}

		
		// Start of the parent, its left padding
		@Override
		public int getCurrentIndex() {
			return ((ItemManager)this.value).paddingLeft();
		}

		
		// End of the parent, its width without the right padding
		@Override
		public int getAvailableCount() {
		  ItemManager manager = (ItemManager)this.value;
		  // Width 1080 with right padding 16 gives 1064.
		  return manager.width - manager.paddingRight();
		}

		
		@Override
		public int getVersionFlag() {
			return 1;
		}

		// Detaches the child at the index and removes it
		public void removeView(int index) {
			RecyclerView recyclerView = (RecyclerView) this.value;
			View child = recyclerView.getChildAt(index);
			// A null child skips the cleanup, but removeViewAt is still called with the index.
			if (child != null) {
				RecyclerView.I(child);
				child.clearAnimation();
			}
			recyclerView.removeViewAt(index);
		}
		
		// Builds the back stack of parent activities, falling back to the launch intent
		public PendingIntent buildRestartPendingIntent(SAMEAFirebaseMessagingService service) {
			fallback: {
				try {
					String parentName = ParentActivities.getParentName(service, new ComponentName(service, (Class) this.value));
					Intent parentIntent;
					// Without a parent activity, the launch-intent fallback below is used.
					if (parentName == null) {
						parentIntent = null;
					} else {
						ComponentName target = new ComponentName(service, parentName);
						parentIntent = ParentActivities.getParentName(service, target) == null ? Intent.makeMainActivity(target)
								: new Intent().setComponent(target);
					}
					if (parentIntent == null) {
						// Leaves the labeled block and runs the launch-intent code after it.
						break fallback;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					break fallback;
				}
				ArrayList intents = new ArrayList();
				ComponentName name = new ComponentName(service, (Class) this.value);
				// insertAt stays 0, so each parent goes in front and the root ends up first in the
				// stack.
				int insertAt = intents.size();
				try {
					for (Intent intent = ParentActivities.getParentIntent(service, name); intent != null;
							intent = ParentActivities.getParentIntent(service, intent.getComponent())) {
						intents.add(insertAt, intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
					throw new IllegalArgumentException(e);
				}
				// 603979776 is FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP.
				intents.add(ChatManager2.putSessionExtras(new Intent(service, (Class) this.value)).addFlags(603979776));
				// FLAG_IMMUTABLE is added only from API 23, where it exists; FLAG_CANCEL_CURRENT
				// is always set.
				int flags = Build.VERSION.SDK_INT >= 23 ? 335544320 : 268435456;
				if (intents.isEmpty()) {
					throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
				}
				Intent[] array = (Intent[]) intents.toArray(new Intent[0]);
				// The root intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME so the stack starts a
				// fresh task.
				array[0] = new Intent(array[0]).addFlags(268484608);
				return PendingIntent.getActivities(service, 1, array, flags, null);
			}
			Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
			launchIntent.addFlags(603979776);
			// Update-current flags, plus FLAG_IMMUTABLE from API 23.
			return PendingIntent.getActivity(service, 0, launchIntent,
					Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728);
		}

		
		// Reuses the cached buffer for the key if it is large enough
        public ShortBuffer getOrCreateShortBuffer(int size, String key) {
	      LinkedHashMap buffers = (LinkedHashMap)this.value;
	      Object buffer = buffers.get(key);
	      // A cached buffer is reused only if it holds at least size shorts; otherwise a new one
	      // replaces it.
	      if(buffer == null || ((ShortBuffer)buffer).capacity() < size) {
	         // Two bytes per short: size 1024 allocates 2048 bytes in native order.
	         buffer = ByteBuffer.allocateDirect(size * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	      }

	      NullChecks.checkNotNull(buffer);
	      ShortBuffer shortBuffer = (ShortBuffer)buffer;
	      ((Buffer)shortBuffer).clear();
	      ((Buffer)shortBuffer).limit(size);
	      buffers.put(key, buffer);
	      return shortBuffer;
	    }

		
		public ContentHolder(Object value, int type) {
		   this.type = type;
		   this.value = value;
		}
		
		public ContentHolder(int type) {
			this.type = type;
			switch(type) {
		      case 21:
		         // Type 21 gets the map that getOrCreateShortBuffer casts value to.
		         this.value = new LinkedHashMap();
		         return;
		      default:
		    	  this.value = new SparseArray();
		    	  return;
		   }
		}
		
		
		@Override
		public String getLabel() {
			return "";
		}
		

		public CryptoSettings getDefaultProvider() {
			   return null;
		}
		

		public UUID getDefaultUuid() {
			return MediaConstants.EMPTY_UUID;
		}

		public SessionError getCurrentConfig() {
			return (SessionError)this.value;
		}

		@Override
		public Object openInputStream(int index) {
			// The index is ignored. Each call opens a new stream over the same array.
			return new ByteArrayInputStream((byte[])this.value);
		}

		public boolean isSupportedName(String profile) {
			return false;
		}
		
	   // Tries the preferred providers first, then the default one
	   @Override
	   public Object getCryptoProvider(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
	      // Preferred providers are tried in this order, and absent ones are skipped.
	      String[] providers = new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL"};
	      ArrayList matchedProviders = new ArrayList();

	      for(int i = 0; i < 2; ++i) {
	         Provider m_provider = Security.getProvider(providers[i]);
	         if(m_provider != null) {
	            matchedProviders.add(m_provider);
	         }
	      }
	      
	      Exception e = null;
	      Iterator iterator = matchedProviders.iterator();
	      while(iterator.hasNext()) {
	    	 Provider next = (Provider)iterator.next();
	         try {
	            return ((EngineSource)this.value).create(algorithm, next);
	         } catch (Exception exception) {
	            // Failures are swallowed so the next provider gets a chance.
	            if(e == null) {
	               e = exception;
	            }
	         }
	      }
	      // Reached only when no preferred provider is present or all of them failed.
	      return ((EngineSource)this.value).create(algorithm, null);
	   }

	   // Set the event sink
	   @Override
	   public void onListen(Object arguments, EventReceiver sink) {
	      ((EventBridge)this.value).plugin.eventSink = sink;
	   }

	   public void acquire(SessionEvents events) {}

	   public int getState() {
		   return 1;
	   }

	   public void release(SessionEvents events) {}

	   @Override
	   public void onStart() {}

	   // Forwards marker clicks to the place listener
	   @Override
	   public boolean onMarkerClick(MapMarker marker) {
		   ClusterRenderer renderer = (ClusterRenderer) this.value;
		   PlaceListener listener = renderer.listener;
		   if (listener != null) {
			   String id = ((Place) renderer.markerCache.markers.get(marker)).id;
			   // The click counts as handled only if a listener exists and its handler accepts the
			   // place id.
			   if (listener.handler.onPlaceClicked(id)) {
				   return true;
			   }
		   }
		   return false;
	   }

	   @Override
	   public void onReset() {}

	   @Override
	   public List getEntries(long timeUs) {
		   return timeUs >= 0L ? (List) this.value : Collections.emptyList();
	   }

	   // Sends cached reports once app settings are available
	   @Override
	   public PendingTask then(Object settings) {
		   PendingTask task;
		   // Null settings skip sending the cached reports, but the task still completes normally.
		   if (settings == null) {
			   Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
			   task = TaskUtil.completed(null);
		   } else {
			   StartupTask startup = (StartupTask) this.value;
			   ReportController.prepare((ReportController) startup.controller);
			   ReportController controller = (ReportController) startup.controller;
			   controller.uploader.upload(controller.config.key, null);
			   controller.completion.complete(null);
			   task = TaskUtil.completed(null);
		   }
		   return task;
	   }

	   public ContentHolder(AuthApi api, TokenRequest request) {
		   this.type = 29;
		   this.value = request;
	   }

	   public ContentHolder(Context context) {
		   this.type = 5;
		   byte setFlags = (byte) ((byte) 1 | 2);
		   if (setFlags == 3) {
			   y7_2 options = new y7_2();
			   this.value = new LoggerHolder(new B7_2(context, new AppContextSource(context), new z7_2(context, options, 0)), 6);
			   return;
		   }
		   StringBuilder builder = new StringBuilder();
		   if ((setFlags & 1) == 0) {
			   builder.append(" enableFirelog");
		   }
		   if ((setFlags & 2) == 0) {
			   builder.append(" firelogEventType");
		   }
		   throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
	   }

	   public ContentHolder(FeedSource source, RetryPolicy policy) {
		   this.type = 3;
		   this.value = source;
	   }
	   
	}
