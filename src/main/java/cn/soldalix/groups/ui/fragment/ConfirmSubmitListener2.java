/*
 * Positive-button handler for the dialog about missing scores: it shows the submitting progress
 * message and then calls the fragment's submitGrades.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.hn.yhqjyj.R;

     final  class ConfirmSubmitListener2 implements DialogInterface.OnClickListener {
         final GradeSelectFragment fragment;

         ConfirmSubmitListener2(GradeSelectFragment fragment) {
             this.fragment = fragment;
         }

         @Override
         public void onClick(DialogInterface dialog, int which) {
             fragment.showProgress(fragment.getString(R.string.submitting_data), true);
             fragment.submitGrades();
         }
     }
