/*
 * Static event bus for the whole process, keyed by int type codes, holding weak references to
 * EventObserver and EventListener callbacks. addListener and removeListener keep the listener
 * lists. dispatchEvent checks the payload's own type, then calls each live observer for that code
 * before each live listener. Only weak references are kept, so a callback that nothing else
 * references can stop receiving events without being removed. Its cleared entry then stays in the
 * list.
 */
package com.teltedor.measure.util;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EventBus2
{

    public static int DEFAULT_EVENT_TYPE = 44;
    /**
     * Maps each type code to a List of WeakReference; access is not synchronized.
     */
    private static SparseArray listenersByType = new SparseArray();
    private static SparseArray observersByType = new SparseArray();

    public EventBus2()
    {
    }

    public static void addListener(int eventType, EventListener eventlistener)
    {
        List list = (List)listenersByType.get(eventType);
        if(list == null)
            list = new ArrayList();
        int j = 0;
        do
        {
label0:
            {
                // Looks for an entry holding the same listener. A match is removed and then added
                // again at the end, so each listener appears at most once and adding it again
                // moves it last.
                if(j < list.size())
                {
                    if(((WeakReference)list.get(j)).get() != eventlistener)
                        break label0;
                    list.remove(j);
                }
                list.add(new WeakReference(eventlistener));
                listenersByType.put(eventType, list);
                return;
            }
            j++;
        } while(true);
    }

    public static void dispatchEvent(int eventType, Event event)
    {
        List list;
        int j;
        // A null event skips the check, which sendEvent depends on; dispatchEvent(22, new
        // CountEvent()) throws because CountEvent reports 6.
        if(event != null && event.getEventType() != eventType)
            throw new RuntimeException("Event type does not match!");
        list = (List)observersByType.get(eventType);
        if(list != null)
        {
            j = 0;
            do
            {
                // Size is read again on each pass, so callbacks that change the list during
                // dispatch change which entries are visited.
                if(j >= list.size())
                    break;
                EventObserver eventobserver = (EventObserver)((WeakReference)list.get(j)).get();
                if(eventobserver != null)
                    eventobserver.onObservedEvent(eventType, event);
                j++;
            } while(true);
        }
        list = (List)listenersByType.get(eventType);
        if(list != null)
        {
            j = 0;
            do
            {
                if(j >= list.size())
                    break;
                EventListener eventlistener = (EventListener)((WeakReference)list.get(j)).get();
                if(eventlistener != null)
                    eventlistener.onEvent(eventType, event);
                j++;
            } while(true);
        }
    }

    public static void removeListener(int eventType, EventListener eventlistener)
    {
        List list = (List)listenersByType.get(eventType);
        if(list != null)
        {
            int j = 0;
            do
            {
                if(j >= list.size())
                    break;
                // Removes only the first match; addListener keeps at most one entry per listener.
                if(((WeakReference)list.get(j)).get() == eventlistener)
                {
                    list.remove(j);
                    break;
                }
                j++;
            } while(true);
        }
    }

    public static void sendEvent(int eventType)
    {
        dispatchEvent(eventType, null);
    }
}
