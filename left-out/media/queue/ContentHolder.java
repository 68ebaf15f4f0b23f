// Left out of the build (README, "Left out"): ContentHolder's library roles as the first commit had them:
// play-services-auth's token call, media3's audio-sink listener, recyclerview's child margins and child removal,
// Tink's engine policy and Crashlytics' cached-report task, with the interfaces and imports that only they used.
// They are library internals that R8 merged into this class: they read those libraries' private or
// package-private members, so they can't compile against the real library, and nothing in the project
// constructs them. Their first-commit text follows unchanged, in its order; the build never compiles left-out/.
package media.queue;

import audio.AudioEvents;
import audio.CodecAudioRenderer;
import audio.EventTask;

import auth.AuthApi;
import auth.AuthClient;
import auth.AuthService;
import auth.TokenCallback;
import auth.TokenRequest;

import binder.ParcelWriter;

import crash.EventLogger;

import crypto.EngineFactory;
import crypto.EngineSource;

import layout.ItemParams;

import reports.ReportController;

import startup.StartupTask;

import tasks.CompleteListener;
import tasks.CompletionSource;
import tasks.PendingTask;
import tasks.ResultContinuation;

public final class ContentHolder implements
  CompleteListener,
  EventLogger,
  ResultContinuation,
  Cancelable {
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
}
