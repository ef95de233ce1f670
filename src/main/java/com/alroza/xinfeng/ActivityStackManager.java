/*
 * Keeps a process-wide stack of Activity instances so callers can find the top screen, unwind
 * screens back to the main one, or finish everything. The single instance and the static stack are
 * created on the first getInstance call, and no method synchronizes access to the stack.
 */
package com.alroza.xinfeng;

import android.app.Activity;
import android.content.Context;

import java.util.ListIterator;
import java.util.Stack;

/**
 * 管理界面中的Activity
 */
public class ActivityStackManager {
	private static ActivityStackManager instance;
	private static Stack<Activity> activityStack;

	private ActivityStackManager() {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
	}

	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void push(Activity activity) {
		activityStack.add(activity);
	}

	// 退出应用程序
	public void exitApp(Context context) {
		try {
			finishAll();
			// Runs after every activity is finished, and ends the process, so caller code after
			// exitApp does not run.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // 关闭在后台的所有Activity，MainActivityNew除外
    public void finishAboveMain() {


        // Moves the iterator to the end first, because a ListIterator can only step backwards from
        // a position it has reached.
        ListIterator<Activity> li = activityStack.listIterator();
        while (li.hasNext()) {
            li.next();
        }

        // Finishes and removes each entry above the topmost MainActivityNew. If there is none,
        // every entry is finished and the stack ends empty.
        while (li.hasPrevious()) {
            Activity a = li.previous();
            if (a instanceof MainActivityNew) {
                break;
            } else {
                a.finish();
                li.remove();
            }
        }

    }
	
	// 获取栈顶Activity
	public Activity getTopActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}
	
	// 结束所有的Activity
	public void finishAll() {
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		// Empties the stack in one step after the loop, rather than removing entries while
		// indexing by position.
		activityStack.clear();
	}

	// 删除指定的Activity
	public void removeActivity(Activity activity) {
		if (activity != null) {
			// Removes only the first matching entry.
			activityStack.remove(activity);
		}
	}
}
