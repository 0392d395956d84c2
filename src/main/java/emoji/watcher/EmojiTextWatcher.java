/*
 * Runs EmojiCompat processing over text typed into an EditText. onTextChanged processes just the
 * inserted range once the library has loaded; while it is still loading or not yet started, it
 * registers an init callback that holds the EditText weakly and, on success, reprocesses the whole
 * text and restores the selection. setEnabled turns processing on or off, unregisters any pending
 * callback, and reprocesses at once when enabling.
 */
package emoji.watcher;

import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private final boolean useDefaultConfig;
    private int replaceMode = 0;

    /**
     * The weak reference keeps a pending library callback from holding the EditText in memory.
     */
    private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
        private final Reference editTextRef;

        WeakEditTextCallback(EditText editText) {
            editTextRef = new WeakReference(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.updateEditText((EditText) editTextRef.get(), 1);
        }
    }

    /**
     * Created once and reused, so every registration uses the same object, which setEnabled can
     * unregister.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new WeakEditTextCallback(editText);
        }
        return initCallback;
    }

    @Override
    public void afterTextChanged(android.text.Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private boolean enabled;
    private EmojiCompat.InitCallback initCallback;

    EmojiTextWatcher(EditText editText, boolean z) {
        this.editText = editText;
        this.useDefaultConfig = z;
        enabled = true;
    }

    static void updateEditText(EditText editText, int processingMode) {
        // Acts only in load state 1 (succeeded) and on an attached view; the selection is captured
        // before processing and put back afterwards.
        if (processingMode == 1 && editText != null && editText.isAttachedToWindow()) {
            android.text.Editable text = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            SelectionUtils.updateSelection(text, selectionStart, selectionEnd);
        }
    }

    public void setEnabled(boolean z) {
        // Acts only on a real change of state; on enabling, the whole text is processed only if
        // the library has already loaded.
        if (enabled != z) {
            if (initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(initCallback);
            }
            enabled = z;
            if (z) {
                updateEditText(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * Skips when disabled, or when neither the default-config flag is set nor EmojiCompat has been
     * configured.
     */
    private boolean shouldSkipProcessing() {
        return !enabled || !(useDefaultConfig || EmojiCompat.isConfigured());
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // onTextChanged receives start, before and count; i2 <= i3 skips changes that removed more
        // characters than they inserted, such as pure deletions, and only Spannable text can take
        // emoji spans.
        if (!editText.isInEditMode() && !shouldSkipProcessing() && i2 <= i3 && (charSequence instanceof android.text.Spannable)) {
            int processingMode = EmojiCompat.get().getLoadState();
            // State 0 (loading) and state 3 (default, load not started) fall through to register
            // the callback; state 2 (failed) returns without doing anything.
            if (processingMode != 0) {
                if (processingMode == 1) {
                    android.text.Spannable spannable = (android.text.Spannable) charSequence;
                    // Only the inserted range, start to start plus count, is processed, limited by
                    // maxEmojiCount and replaceMode.
                    EmojiCompat.get().process(spannable, i, i + i3, maxEmojiCount, replaceMode);
                    return;
                } else if (processingMode != 3) {
                    return;
                }
            }
            EmojiCompat.get().registerInitCallback(getInitCallback());
        }
    }
}
