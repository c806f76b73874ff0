/*
 * A full-screen question input that hands its text to a host through Listener and takes no other
 * action on it. The host creates it with newInstance, which seeds the field with starting text,
 * then registers a Listener and toggles sending with setSendEnabled. Back presses, taps outside
 * the toolbar and the voice icon all report a dismissal carrying the current text. The send icon
 * and the keyboard's send, done or enter keys report a send. When the activity is an
 * ImeStateProvider, inset updates push the toolbar below the top inset and lift the send icon
 * above the bottom inset.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dx.show.databinding.FragmentPritaRixQuestionInputBinding
import insets.ImeStateProvider
import insets.WindowInsets as ScreenInsets
import kotlinx.coroutines.launch
import app.logging.dpToPx
import app.logging.setDebouncedClickListener

class PritaRixQuestionInputFragment : Fragment() {

    interface Listener {
        fun onDismiss(fragment: PritaRixQuestionInputFragment, content: String)
        fun onSend(fragment: PritaRixQuestionInputFragment, content: String): Boolean
    }

    companion object {
        private const val ARG_INITIAL_TEXT = "arg_initial_text"

        fun newInstance(initialText: String): PritaRixQuestionInputFragment {
            return PritaRixQuestionInputFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_INITIAL_TEXT, initialText)
                }
            }
        }
    }

    private var binding: FragmentPritaRixQuestionInputBinding? = null
    private var listener: Listener? = null
    /**
     * Defaults to true and lives on the fragment, not the view, so it outlasts view recreation and
     * is reapplied to the button in bindListeners.
     */
    private var sendEnabled: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPritaRixQuestionInputBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Cleared together with the view, so no callbacks fire after onDestroyView and a host that
        // reuses the fragment must call setListener again.
        listener = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillInitialText()
        bindListeners()
        observeEvents()
    }

    private fun observeEvents() {
        val stateProvider = activity as? ImeStateProvider ?: return
        stateProvider.attach(viewLifecycleOwner)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts each time it
            // returns there.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateProvider.insetsFlow().collect { applyInsets(it) }
            }
        }
    }

    private fun fillInitialText() {
        val initialText = arguments?.getString(ARG_INITIAL_TEXT).orEmpty()
        requireBinding().inputText.setText(initialText)
        // Puts the cursor after the last character, e.g. starting text "abc" gives selection 3.
        requireBinding().inputText.setSelection(initialText.length)
    }

    private fun bindListeners() {
        // Applies a value that setSendEnabled may have stored before any view existed, when
        // updateSendButton returned early.
        updateSendButton()

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    notifyDismiss()
                }
            }
        )
        requireBinding().containerFrame.setOnClickListener { notifyDismiss() }
        // Consumes taps on the toolbar so they do not fall through to containerFrame and dismiss
        // the screen.
        requireBinding().toolbarLayout.setOnClickListener(NoOpClickListener)

        requireBinding().voiceIcon.setDebouncedClickListener {
            notifyDismiss()
        }

        requireBinding().sendIcon.setDebouncedClickListener {
            notifySend()
        }

        requireBinding().inputText.setOnEditorActionListener { _, actionId, event ->
            val isSendAction = actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
            // Matching only ACTION_UP keeps one Enter press, which produces a down and an up
            // event, from sending twice.
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (isSendAction || isEnterKey) {
                notifySend()
                true
            } else {
                false
            }
        }
    }

    private fun updateSendButton() {
        val sendButton = binding?.sendIcon ?: return
        sendButton.isEnabled = sendEnabled
        sendButton.alpha = if (sendEnabled) 1f else 0.5f
    }

    private fun applyInsets(insets: ScreenInsets) {
        val binding = requireBinding()
        val sheetLayoutParams = binding.toolbarLayout.layoutParams as FrameLayout.LayoutParams
        sheetLayoutParams.topMargin = insets.top
        binding.toolbarLayout.layoutParams = sheetLayoutParams
        val sendLayoutParams = binding.sendIcon.layoutParams as ConstraintLayout.LayoutParams
        // The margin is the bottom inset plus 18 dp in pixels, so the icon keeps the same 18 dp
        // gap above the keyboard or system bar.
        sendLayoutParams.bottomMargin = insets.bottom + dpToPx(18)
        binding.sendIcon.layoutParams = sendLayoutParams
    }

    private fun notifyDismiss() {
        // A null text becomes an empty string, so onDismiss always receives a non-null string.
        listener?.onDismiss(this, requireBinding().inputText.text?.toString().orEmpty())
    }

    private fun notifySend() {
        // Both the send icon and the keyboard route through here, so disabling blocks every send
        // path while dismissal stays available.
        if (sendEnabled.not()) return
        listener?.onSend(this, requireBinding().inputText.text?.toString().orEmpty())
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setSendEnabled(enabled: Boolean) {
        sendEnabled = enabled
        updateSendButton()
    }

    private fun requireBinding(): FragmentPritaRixQuestionInputBinding {
        // Throws IllegalStateException when called before onCreateView or after onDestroyView.
        return checkNotNull(binding)
    }

    // Swallows clicks on the sheet itself.
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) = Unit
    }
}
