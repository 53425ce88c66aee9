/*
 * Runnable base carrying an arbitrary tag object for its subclasses.
 */
package cloud.melvono.page.entity;

public abstract class BaseRunnable implements Runnable {
    public Object tag;
}
