/*
 * Applies frames, effects and filters to a DecoratableView off the calling thread. setDecoration
 * skips a decoration that is already the view's current one, cancels the last task of the same
 * type and submits a new SetDecorationRunnable to a single-thread executor, so tasks run one at a
 * time in submission order. Each runnable either clears the view's slot or loads a bitmap through
 * DecorationManager and hands it to the view. It checks its cancel flag before starting and again
 * after loading, so a request replaced by a newer one of the same type never reaches the view. The
 * owner shuts the executor down by reaching mExecutorService directly.
 */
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

	/**
	 * One worker thread serves all three types, so a slow frame load also delays a queued filter
	 * or effect.
	 */
	protected final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	protected final DecoratableView mDecoratableView;

	/**
	 * Last task submitted for each type, kept only so the next request of that type can cancel it.
	 */
	protected SetDecorationRunnable mFrameTask;
	protected SetDecorationRunnable mFilterTask;
	protected SetDecorationRunnable mEffectTask;

	public EffectDecorationController(DecoratableView decoratableView) {
		mDecoratableView = decoratableView;
	}

	public final void setDecoration(DecorationsPack pack, final Decoration decoration) {
		if (decoration.getType() == Frame.TYPE) {
			Decoration frame = mDecoratableView.getFrame();
			// The check is by reference, so a different object describing the same decoration
			// still triggers a reload.
			if (frame != decoration) {
				// A task that is already running still finishes its load but will not apply the
				// result.
				clearPendingTask(mFrameTask);
				mFrameTask = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mFrameTask);
			}

		} else if (decoration.getType() == Effect.TYPE) {
			Decoration effect = mDecoratableView.getEffect();
			if (effect != decoration) {
				clearPendingTask(mEffectTask);
				mEffectTask = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mEffectTask);
			}

		} else if (decoration.getType() == Filter.TYPE) {
			Decoration filter = mDecoratableView.getFilter();
			if (filter != decoration) {
				clearPendingTask(mFilterTask);
				mFilterTask = new SetDecorationRunnable (pack, decoration, mDecoratableView);
				mExecutorService.submit(mFilterTask);
			}
		}
	}

	/**
	 * The task is null on the first request of a type.
	 */
	private final void clearPendingTask(SetDecorationRunnable task) {
		if (task != null) {
			task.cancel();
		}
	}

	private static final class SetDecorationRunnable implements Runnable {
		/**
		 * Set by cancel and read at the start of run and again after the bitmap is loaded.
		 */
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
					if (mDecoration.getType() == Frame.TYPE) {
						mDecoratableView.clearFrame();

					} else if (mDecoration.getType() == Effect.TYPE) {
						mDecoratableView.clearEffect();

					} else if (mDecoration.getType() == Filter.TYPE) {
						mDecoratableView.clearFilter();
					}

				} else {
					// Local decorations load through getDecorationBitmap with the view's context,
					// and the others load through getBitmap with their pack. Both are sized to the
					// view's measured width.
					final Bitmap decorationBitmap = mDecoration.isLocal() ?
							DecorationManager.getInstance().getDecorationBitmap(mDecoratableView.getContext(), mDecoration, false, mDecoratableView.getMeasuredWidth())
							: DecorationManager.getInstance().getBitmap(mDecorationPack, mDecoration, mDecoratableView.getMeasuredWidth());

					// The second check covers a cancel that arrives while the bitmap is loading,
					// which is the slow step.
					if (!mCanceled) {
						if (mDecoration.getType() == Frame.TYPE) {
							mDecoratableView.setFrame((Frame) mDecoration, decorationBitmap);

						} else if (mDecoration.getType() == Effect.TYPE) {
							mDecoratableView.setEffect((Effect) mDecoration, decorationBitmap);

						} else if (mDecoration.getType() == Filter.TYPE) {
							mDecoratableView.setFilter((Filter) mDecoration, decorationBitmap);
						}
					}
				}

			} catch (Exception exc) {
				// Any failure is only logged, with the type and index concatenated, and the view
				// keeps whatever it showed before.
				Logger.e(LOGTAG, "Unable to load decoration " + mDecoration.getType() + mDecoration.getIndex(), exc);
			}
		}

		public final void cancel() {
			mCanceled = true;
		}
	}
}
