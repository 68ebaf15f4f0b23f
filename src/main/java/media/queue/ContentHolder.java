/*
 * Adapts one stored object to many unrelated callback interfaces: each method casts the public
 * value field to the type it expects and delegates to it, so a holder only works for the methods
 * that match what was stored. Constructors fix the int type and usually fill value, and onDismiss
 * branches on type to pick which stored object to clear. Some members act as a subtitle with a
 * single event at time zero and cues taken from value. Others give fixed DRM and crypto answers,
 * retry chat image loads, build a back-stack pending intent, or cache direct short buffers by key.
 */
package media.queue;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import app.chat.ChatError;

import app.chat2.ChatCallback;
import app.chat2.ChatManager2;
import app.chat2.TemplateViewHolder;
import app.chat2.DismissListener;
import app.chat2.BitmapLoadCallback;
import app.chat2.PendingRequest;
import app.chat2.LocationViewHolder;
import app.chat2.ChatFragment;
import app.chat2.MessageMenuUtils;
import app.chat2.OptionResetTask;
import app.chat2.ChatSession;
import app.chat2.ResponseHandler;
import app.chat2.ThemeConfig;
import app.chat2.ThreadListFragment;

import androidx.media3.extractor.text.Subtitle;




import bridge.EventBridge;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;
import channel.EventReceiver;
import channel.EventStreamHandler;

import app.clustering.ClusterIconRenderer;

import androidx.media3.decoder.CryptoConfig;

import androidx.media3.common.C;



import detection.AppContextSource;

import device.DeviceChecker;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import feed.FeedSource;

import imaging.BitmapEntry;
import imaging.ResultListener;


import com.google.android.gms.maps.model.Marker;

import com.google.android.gms.maps.GoogleMap;

import com.android.volley.VolleyError;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;



import retry.RetryPolicy;


import stream.StreamOpener;

import androidx.core.app.NavUtils;


import androidx.media3.common.util.Assertions;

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

public final class ContentHolder implements Subtitle,
  GoogleMap.OnMarkerClickListener,
  EventStreamHandler,
  ResultListener,
  ResponseHandler,
  DismissListener,
  ChatCallback,
  StreamOpener,
  MethodChannel.MethodCallHandler,
  Cancelable {
		/**
		 * Set once by each constructor; onDismiss compares it with 4, and the int-only constructor
		 * uses it to choose the initial container.
		 */
		public final int type;
		/**
		 * The delegate for every callback; its runtime type must match the cast in the invoked
		 * method or a ClassCastException is thrown.
		 */
		public Object value;
		
		/**
		 * The flag is not stored and value stays null, so value must be assigned before any
		 * delegating method runs.
		 */
		public ContentHolder(int type, boolean flag) {
			this.type = type;
		}


		// Answers the "check" method call with the checker's status
		@Override
		public void onMethodCall(MethodCall call, MethodChannel.Result result) {
			// Any other method name gets notImplemented, so the caller always receives a reply.
			if ("check".equals(call.method)) {
				String status = ((DeviceChecker) this.value).getStatus();
				result.success(status);
			} else {
				result.notImplemented();
			}
		}

		public View getChildAtIndex(int index) {
			return ((RecyclerView.LayoutManager)this.value).getChildAt(index);
		}

		// Only a single event time, at zero
		@Override
		public long getEventTime(int index) {
		   // Index 0 is the only valid index, consistent with getEventTimeCount returning 1; any
		   // other index fails the argument check.
		   Assertions.checkArgument(index == 0);
		   return 0L;
		}

		
		// Index of the next event time after the given time
		@Override
		public int getNextEventTimeIndex(long timeUs) {
			// For example, timeUs -5 gives index 0, the event at time zero, while timeUs 0 or
			// later gives -1, meaning no later event.
			return timeUs < 0L ? 0 : -1;
		}

		
		// Retries the load unless more than 10 attempts were made
		@Override
		public void onDataReceived(VolleyError networkError) {
			ChatError error = ChatError.from(networkError);
			PendingRequest task = (PendingRequest) this.value;
			ChatSession requester = task.client;
			// failedCount lives on the shared session, so failures from every request on that
			// session count toward the same limit.
			int retries = requester.failedCount;
			BitmapLoadCallback callback = task.callback;
			// With failedCount at 11, the counter is reset to 0 and the error goes to the callback
			// with no further fetch; at 10 or less another fetch starts.
			if (retries > 10) {
				requester.failedCount = 0;
				callback.onError(error);
			} else {
				// An error with code -3 triggers a re-fetch without counting toward the limit.
				if (error.code != -3) {
					requester.failedCount = retries + 1;
				}
				requester.fetchPreview(task.attachment, callback);
			}
			// This runs after either branch, so the session is flushed whether the load is retried
			// or abandoned.
			ChatSession.flushIfConnected(task.client, true);
		}
		
		
		@Override
		public void applyResult(BitmapEntry entry, boolean immediate) {
		  PendingRequest task = (PendingRequest) this.value;
		  // A missing entry or bitmap is treated as still loading and only calls onStart.
		  if (entry != null && entry.bitmap != null) {
			  if (!immediate) {
				  ChatSession.flushIfConnected(task.client, true);
			  }
			  task.callback.onLoaded(entry, immediate);
		  } else {
			  task.callback.onStart();
		  }
		}

		@Override
		public void onClear() {}

		/**
		 * Both chat callbacks only stop the pull-to-refresh spinner of the thread list held in
		 * value; the error and the list are ignored.
		 */
		@Override
		public void onMessageAdded(ChatError error) {
			((ThreadListFragment)this.value).swipeRefresh.setRefreshing(false);
		}

		@Override
		public void onMessagesLoaded(ArrayList list) {
			((ThreadListFragment)this.value).swipeRefresh.setRefreshing(false);
		}

		@Override
		public void onStop() {}

		// Shows the loaded content with the themed background
		@Override
		public void onResponse(Object response) {
			LocationViewHolder holder = (LocationViewHolder) this.value;
			// The bound message is flagged before the bubble is restyled.
			holder.message.deleted = true;
			View content = holder.bubble;
			content.setVisibility(0);
			holder.spacer.setVisibility(View.GONE);
			content.setVisibility(0);
			ChatFragment item = holder.chat;
			ThemeConfig theme = holder.theme;
			MessageMenuUtils.styleStatusText(holder.messageText, item, theme);
			// The background is the theme's checked-icon texture tinted with the accent colour,
			// resolved through the item view's context.
			content.setBackground(ThemeConfig.tintDrawable(holder.itemView.getContext(), theme.checkedIconState.textureId, theme.colorAccent));
		}

		@Override
		public void onDismiss() {
		  // Type 4 holds an event bridge whose plugin sink is cleared; every other type expects an
		  // option reset task whose host is a template view holder.
		  switch(this.type) {
		      case 4:
		    	  ((EventBridge)this.value).plugin.eventSink = null;
		    	  return;
		      default:
		    	  ((TemplateViewHolder)((OptionResetTask)this.value).host).listener.webViewDialog = null;
		    	  // Besides dropping the dialog reference, this resets the static debug flag
		    	  // shared by all template holders.
		    	  TemplateViewHolder.sDebug = false;
		    	  return;
		  }
		}
		
		@Override
		public void cancel() {}

		public void logAppEvent(Bundle bundle) {
			((AnalyticsConnector)this.value).logEvent("clx", "_ae", bundle);
		}

		
		/**
		 * Counts down the latch held in value, releasing waiting threads once the count reaches
		 * zero; the task itself is not inspected.
		 */
		public void onTaskCompleted(Task task) {
			((CountDownLatch)this.value).countDown();
		}

		
		
		////////////////////////////////////////////////////
		//           RECYCLER_VIEW INTERFACE
		///////////////////////////////////////////////////
		

		
		// Start of the parent, its left padding
		public int getCurrentIndex() {
			return ((RecyclerView.LayoutManager)this.value).getPaddingLeft();
		}

		
		// End of the parent, its width without the right padding
		public int getAvailableCount() {
		  RecyclerView.LayoutManager manager = (RecyclerView.LayoutManager)this.value;
		  return manager.getWidth() - manager.getPaddingRight();
		}

		
		@Override
		public int getEventTimeCount() {
			return 1;
		}

		
		// Builds the back stack of parent activities, falling back to the launch intent
		public PendingIntent buildRestartPendingIntent(SAMEAFirebaseMessagingService service) {
			// Breaking out of this labeled block skips the stack build and falls back to the app's
			// launch intent; this happens when the activity class in value has no parent or its
			// component cannot be found.
			fallback: {
				try {
					String parentName = NavUtils.getParentActivityName(service, new ComponentName(service, (Class) this.value));
					Intent parentIntent;
					if (parentName == null) {
						parentIntent = null;
					} else {
						ComponentName target = new ComponentName(service, parentName);
						// A parent that itself declares a parent gets a plain component intent; a
						// top-level parent gets a main-activity intent.
						parentIntent = NavUtils.getParentActivityName(service, target) == null ? Intent.makeMainActivity(target)
								: new Intent().setComponent(target);
					}
					if (parentIntent == null) {
						break fallback;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					break fallback;
				}
				// The list is empty, so insertAt is 0 and each ancestor goes to the front: for
				// activity C with parent B whose parent is A, the loop yields B then A, and the
				// list ends as A, B.
				ArrayList intents = new ArrayList();
				ComponentName name = new ComponentName(service, (Class) this.value);
				int insertAt = intents.size();
				try {
					for (Intent intent = NavUtils.getParentActivityIntent(service, name); intent != null;
							intent = NavUtils.getParentActivityIntent(service, intent.getComponent())) {
						intents.add(insertAt, intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
					// A missing component during the ancestor walk is not caught; it escapes as an
					// IllegalArgumentException.
					throw new IllegalArgumentException(e);
				}
				// The target activity is appended last, after its ancestors, with session extras
				// and fixed flags added.
				intents.add(ChatManager2.putSessionExtras(new Intent(service, (Class) this.value)).addFlags(603979776));
				int flags = Build.VERSION.SDK_INT >= 23 ? 335544320 : 268435456;
				if (intents.isEmpty()) {
					throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
				}
				Intent[] array = (Intent[]) intents.toArray(new Intent[0]);
				// Only the root intent is copied and given extra flags; the activities above it
				// keep their own flags.
				array[0] = new Intent(array[0]).addFlags(268484608);
				// Request code 1 keeps this pending intent distinct from the fallback, which uses
				// request code 0.
				return PendingIntent.getActivities(service, 1, array, flags, null);
			}
			Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
			launchIntent.addFlags(603979776);
			return PendingIntent.getActivity(service, 0, launchIntent,
					Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728);
		}

		
		// Reuses the cached buffer for the key if it is large enough
        public ShortBuffer getOrCreateShortBuffer(int size, String key) {
	      // value must be the LinkedHashMap created by the type 21 constructor, mapping keys to
	      // ShortBuffers.
	      LinkedHashMap buffers = (LinkedHashMap)this.value;
	      Object buffer = buffers.get(key);
	      // A cached buffer is reused when its capacity covers size; otherwise a new direct buffer
	      // of two bytes per short replaces it, so size 480 allocates 960 bytes in native byte
	      // order.
	      if(buffer == null || ((ShortBuffer)buffer).capacity() < size) {
	         buffer = ByteBuffer.allocateDirect(size * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	      }

	      NullChecks.checkNotNull(buffer);
	      // Clearing and then limiting means the caller sees exactly size shorts from position 0,
	      // even when the cached buffer is larger.
	      ShortBuffer shortBuffer = (ShortBuffer)buffer;
	      ((Buffer)shortBuffer).clear();
	      ((Buffer)shortBuffer).limit(size);
	      // Storing the buffer again lets a newly allocated buffer replace a smaller cached one
	      // under the same key.
	      buffers.put(key, buffer);
	      return shortBuffer;
	    }

		
		/**
		 * Stores any delegate as it is; callers must pair the value with the methods they will
		 * invoke.
		 */
		public ContentHolder(Object value, int type) {
		   this.type = type;
		   this.value = value;
		}
		
		public ContentHolder(int type) {
			this.type = type;
			// Type 21 gets the map used by getOrCreateShortBuffer; every other type starts with an
			// empty SparseArray.
			switch(type) {
		      case 21:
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
		

		public CryptoConfig getDefaultProvider() {
			   return null;
		}
		

		public UUID getDefaultUuid() {
			return C.UUID_NIL;
		}

		public DrmSession.DrmSessionException getCurrentConfig() {
			return (DrmSession.DrmSessionException)this.value;
		}

		@Override
		public Object openInputStream(int index) {
			// Each call wraps the same byte array in a new stream starting at offset 0; the index
			// is ignored.
			return new ByteArrayInputStream((byte[])this.value);
		}

		public boolean isSupportedName(String profile) {
			return false;
		}
		

	   // Set the event sink
	   @Override
	   public void onListen(Object arguments, EventReceiver sink) {
	      ((EventBridge)this.value).plugin.eventSink = sink;
	   }

	   public void acquire(DrmSessionEventListener.EventDispatcher events) {}

	   public int getState() {
		   return 1;
	   }

	   public void release(DrmSessionEventListener.EventDispatcher events) {}

	   @Override
	   public void onStart() {}

	   // Forwards marker clicks to the place listener
	   @Override
	   public boolean onMarkerClick(Marker marker) {
		   ClusterIconRenderer renderer = (ClusterIconRenderer) this.value;
		   ClusterManager.OnClusterItemClickListener listener = renderer.itemClickListener;
		   if (listener != null) {
			   // The clicked marker is mapped back to its cluster item through the renderer's
			   // marker cache, and the click counts as handled only when the listener returns
			   // true.
			   ClusterItem item = (ClusterItem) renderer.markerCache.markers.get(marker);
			   if (listener.onClusterItemClick(item)) {
				   return true;
			   }
		   }
		   return false;
	   }

	   @Override
	   public void onReset() {}

	   @Override
	   public List getCues(long timeUs) {
		   // The stored cue list is returned for any non-negative time, matching the single event
		   // at zero; earlier times get an empty list.
		   return timeUs >= 0L ? (List) this.value : Collections.emptyList();
	   }



	   public ContentHolder(Context context) {
		   this.type = 5;
		   // Both bits are set, so setFlags is 3 and the logger holder is built in the first
		   // branch.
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

	   /**
	    * Only the feed source is kept; the retry policy is not stored.
	    */
	   public ContentHolder(FeedSource source, RetryPolicy policy) {
		   this.type = 3;
		   this.value = source;
	   }
	   
	}
