/*
 * Presents the disclaimer as a full screen with accept and decline buttons. Accepting records the
 * accepted disclaimer version in the app's private preferences, then replaces this fragment with
 * MigrateContentFragment in the same container. Declining finishes the hosting activity.
 */
package com.eltevel.dancexr

import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 * Use the [DisclaimerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DisclaimerFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_disclaimer, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The title is set in onResume rather than once, so it is restored whenever the fragment
        // becomes visible again.
        activity?.setTitle(R.string.disclaimer_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.accept_button).setOnClickListener {
            // The value stored under the agreedDisclaimer key is the version number, not a flag.
            // apply() writes asynchronously, so the fragment switch below does not wait for the
            // disk write.
            activity?.getSharedPreferences(ContentManagerActivity.prefkey, MODE_PRIVATE)
                ?.edit()
                ?.putInt(ContentManagerActivity.agreedDisclaimer, ContentManagerActivity.disclaimerVersion)
                ?.apply()

            // No back stack entry is added, so back navigation does not return to the disclaimer
            // after accepting.
            activity
                ?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(
                    R.id.fragment_container,
                    MigrateContentFragment.newInstance()
                )
                ?.commit()
        }

        view.findViewById<Button>(R.id.decline_button).setOnClickListener {
            activity?.finish()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment DisclaimerFragment.
         */
        @JvmStatic
        fun newInstance() =
            DisclaimerFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
