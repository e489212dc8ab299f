package com.teltedor.measure.util;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Static registry keyed by event type. Entries are weak references, so a listener nobody else
 * references stops receiving events.
 */
public class EventBus2
{

    public static int DEFAULT_EVENT_TYPE = 44;
    private static SparseArray listenersByType = new SparseArray();
    private static SparseArray observersByType = new SparseArray();

    public EventBus2()
    {
    }

    public static void addListener(int i, EventListener eventlistener)
    {
        // Re-adding a listener removes its first existing entry and appends it at the end, so add
        // alone never duplicates it.
        Object obj2 = (List)listenersByType.get(i);
        Object obj = obj2;
        if(obj2 == null)
            obj = new ArrayList();
        int j = 0;
        do
        {
label0:
            {
                if(j < ((List) (obj)).size())
                {
                    if(((WeakReference)((List) (obj)).get(j)).get() != eventlistener)
                        break label0;
                    ((List) (obj)).remove(j);
                }
                ((List) (obj)).add(new WeakReference(eventlistener));
                // Needed for a newly created list; for an existing list it stores the same one
                // again.
                listenersByType.put(i, obj);
                return;
            }
            j++;
        } while(true);
    }

    public static void dispatchEvent(int i, Event event)
    {
        Object obj;
        int j;
        // A null event skips the type check.
        if(event != null && event.getEventType() != i)
            throw new RuntimeException("Event type does not match!");
        // Observers of a type are notified before its listeners.
        obj = (List)observersByType.get(i);
        if(obj != null)
        {
            j = 0;
            do
            {
                if(j >= ((List) (obj)).size())
                    break;
                // Cleared references are skipped but left in the list.
                EventObserver eventobserver = (EventObserver)((WeakReference)((List) (obj)).get(j)).get();
                if(eventobserver != null)
                    eventobserver.onObservedEvent(i, event);
                j++;
            } while(true);
        }
        obj = (List)listenersByType.get(i);
        if(obj != null)
        {
            j = 0;
            do
            {
                if(j >= ((List) (obj)).size())
                    break;
                EventListener eventlistener = (EventListener)((WeakReference)((List) (obj)).get(j)).get();
                if(eventlistener != null)
                    eventlistener.onEvent(i, event);
                j++;
            } while(true);
        }
    }

    public static void removeListener(int i, EventListener eventlistener)
    {
        List list = (List)listenersByType.get(i);
        if(list != null)
        {
            int j = 0;
            do
            {
                if(j >= list.size())
                    break;
                // Only the first matching entry is removed.
                if(((WeakReference)list.get(j)).get() == eventlistener)
                {
                    list.remove(j);
                    break;
                }
                j++;
            } while(true);
        }
    }

    public static void sendEvent(int i)
    {
        dispatchEvent(i, null);
    }
}
