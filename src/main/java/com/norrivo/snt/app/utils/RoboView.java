/*
 * Base for injected view controllers that are not activities. A subclass annotated with
 * @ContentView calls initInjection, which injects non-view members, inflates the annotated layout
 * with the injected inflater, injects all members again, fills @InjectView fields from the
 * inflated view, and then calls onViewCreated. The constructor's context supplies the injector,
 * and getActivity throws unless that context is an Activity.
 */
package com.norrivo.snt.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.inject.Inject;

import java.lang.reflect.Field;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;

public abstract class RoboView {
	
	protected View view;
	@Inject
	LayoutInflater inflater;
	private final Context context;
	
	public RoboView(Context context) {
		this.context = context;
	}
	
	protected void initInjection() {
		RoboInjector injector = RoboGuice.getInjector(getContext());
		// This must run before inflation, because the inflater field is itself filled by this
		// call.
		injector.injectMembersWithoutViews(this);
		
		view = inflater.inflate(getLayoutId(), null);
		
		injector.injectMembers(this);
		injectViewMembers();
		
		onViewCreated();
	}
	
	protected abstract void onViewCreated();
	
	protected Activity getActivity() {
		if (!(getContext() instanceof Activity)) {
			throw new IllegalStateException("Context is not an activity which is not supported, " + getContext());
		}
		
		return (Activity)getContext();
	}

	protected Context getContext() {
		return context;
	}

    public View getView() {
		return view;
	}
	
	private int getLayoutId()
    {
        // Read from the runtime subclass, so each subclass must carry its own annotation.
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView == null)
            throw new IllegalStateException("You need to annotate with @ContentView PUCKO!");
        return contentView.value();
    }
	
    private void injectViewMembers()
    {
        try
        {
            Class<?> clazz = this.getClass();
            // Only fields declared on the concrete subclass are scanned, not inherited ones; an id
            // missing from the layout leaves its field null.
            for( Field field : clazz.getDeclaredFields() )
            {
                InjectView annotation = field.getAnnotation(InjectView.class);
                if( annotation != null )
                {
                    field.setAccessible(true);
                    field.set(this,view.findViewById(annotation.value()));
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            throw new RuntimeException("Failed to inject view: ",e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Failed to inject view: ",e);
        }
    }
}
