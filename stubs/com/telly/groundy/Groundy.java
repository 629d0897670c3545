// Stand-in for Groundy (com.telly.groundy.Groundy, not served by any registry), a small working
// replacement: queues a GroundyTask to run off the main thread, one task at a time, and hands its result
// to the callback object's @OnSuccess / @OnCancel methods on the main thread.
package com.telly.groundy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telly.groundy.annotations.OnCancel;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Groundy {

    /**
     * Tasks run one after another on a single daemon thread in this process, whereas Groundy
     * itself runs them in its own Android service.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "groundy");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Class<? extends GroundyTask> taskClass;
    private Object callback;

    private Groundy(Class<? extends GroundyTask> taskClass) {
        this.taskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy callback(Object callback) {
        this.callback = callback;
        return this;
    }

    public TaskHandler queueUsing(Context context) {
        final GroundyTask task;
        try {
            task = taskClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + taskClass.getName(), e);
        }
        task.setContext(context);
        final Object target = callback;
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                final TaskResult result = task.run();
                if (target != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(target, taskClass, result);
                        }
                    });
                }
            }
        });
        return new TaskHandler(task);
    }

    /** Calls the callback's methods marked for this task and this kind of result. */
    private static void deliver(Object target, Class<?> taskClass, TaskResult result) {
        for (Method method : target.getClass().getMethods()) {
            Class<?> markedTask;
            // Only @OnSuccess and @OnCancel methods are looked up, so a failed task reaches no
            // callback here, while Groundy also calls @OnFailure methods.
            if (result.type == TaskResult.Type.SUCCESS && method.isAnnotationPresent(OnSuccess.class))
                markedTask = method.getAnnotation(OnSuccess.class).value();
            else if (result.type == TaskResult.Type.CANCEL && method.isAnnotationPresent(OnCancel.class))
                markedTask = method.getAnnotation(OnCancel.class).value();
            else
                continue;
            if (markedTask != taskClass)
                continue;
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Param)
                        args[i] = result.data.get(((Param) annotation).value());
                }
                if (args[i] == null && types[i].isPrimitive())
                    args[i] = types[i] == boolean.class ? Boolean.FALSE : types[i] == char.class ? (Object) '\0' : (Object) (byte) 0;
            }
            try {
                method.invoke(target, args);
            } catch (Exception e) {
                throw new RuntimeException("Groundy callback " + method + " failed", e);
            }
        }
    }
}
