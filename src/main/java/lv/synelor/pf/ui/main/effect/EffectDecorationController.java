package lv.synelor.pf.ui.main.effect;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lv.synelor.pf.model.decoration.Decoration;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.tools.util.Logger;

public class EffectDecorationController {
	
	protected final static String LOGTAG = Logger.makeLogTag(EffectDecorationController.class);

	protected final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	protected final DecoratableView mDecoratableView;

	protected SetDecorationRunnable mFrameTaskFuture;
	protected SetDecorationRunnable mFilterTaskFuture;
	protected SetDecorationRunnable mEffectTaskFuture;

	public EffectDecorationController(DecoratableView decoratableView) {
		mDecoratableView = decoratableView;
	}

	public final void setDecoration(DecorationsPack pack, final Decoration decoration) {
		if (decoration.getType() == "frame") {
			Decoration frame = mDecoratableView.getFrame();
			if (frame != decoration) {
				clearPendingTask(mFrameTaskFuture);
				mFrameTaskFuture = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mFrameTaskFuture);
			}

		} else if (decoration.getType() == "effect") {
			Decoration effect = mDecoratableView.getEffect();
			if (effect != decoration) {
				clearPendingTask(mEffectTaskFuture);
				mEffectTaskFuture = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mEffectTaskFuture);
			}

		} else if (decoration.getType() == "filter") {
			Decoration filter = mDecoratableView.getFilter();
			if (filter != decoration) {
				clearPendingTask(mFilterTaskFuture);
				mFilterTaskFuture = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mFilterTaskFuture);
			}
		}
	}

	private final void clearPendingTask(SetDecorationRunnable task) {
		if (task != null) {
			task.cancel();
		}
	}

	private static final class SetDecorationRunnable implements Runnable {
		private boolean mCanceled;
		private final DecorationsPack mDecorationPack;
		private final Decoration mDecoration;
		private final DecoratableView mDecoratableView;

		public SetDecorationRunnable(DecorationsPack pack, Decoration decoration, DecoratableView decoratableView) {
			mDecorationPack = pack;
			mDecoration = decoration;
			mDecoratableView = decoratableView;
		}

		@Override
		public void run() {
			if (mCanceled) {
				return;
			}

			try {
				// special case: the first decoration outside of a pack clears the current one
				if (mDecorationPack == null && mDecoration.getIndex() == 0) {
					if (mDecoration.getType() == "frame") {
						mDecoratableView.clearFrame();

					} else if (mDecoration.getType() == "effect") {
						mDecoratableView.clearEffect();

					} else if (mDecoration.getType() == "filter") {
						mDecoratableView.clearFilter();
					}

				} else {
					final Bitmap decorationBitmap = mDecoration.isLocal() ?
							DecorationManager.getInstance().getDecorationBitmap(mDecoratableView.getContext(), mDecoration, false, mDecoratableView.getMeasuredWidth())
							: DecorationManager.getInstance().getBitmap(mDecorationPack, mDecoration, mDecoratableView.getMeasuredWidth());

					if (!mCanceled) {
						if (mDecoration.getType() == "frame") {
							mDecoratableView.setFrame((Frame) mDecoration, decorationBitmap);

						} else if (mDecoration.getType() == "effect") {
							mDecoratableView.setEffect((Effect) mDecoration, decorationBitmap);

						} else if (mDecoration.getType() == "filter") {
							mDecoratableView.setFilter((Filter) mDecoration, decorationBitmap);
						}
					}
				}

			} catch (Exception exc) {
				Logger.e(LOGTAG, "Unable to load decoration " + mDecoration.getType() + mDecoration.getIndex(), exc);
			}
		}

		public final void cancel() {
			mCanceled = true;
		}
	}
}
