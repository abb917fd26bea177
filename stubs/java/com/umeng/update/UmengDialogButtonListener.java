// Stand-in for Umeng's update SDK: called back with the update dialog's button.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
