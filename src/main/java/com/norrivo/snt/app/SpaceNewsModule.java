/*
 * Guice module that binds SourceProvider and UserInteractionHandler to provider classes rather
 * than to instances. Guice injects each provider's fields, and get then builds the object from
 * them.
 */
package com.norrivo.snt.app;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.norrivo.android.commons.interactions.UserInteractionHandler;
import com.norrivo.sne.sources.SourceProvider;
import com.norrivo.snt.app.logic.analytics.AnalyticsHelper;
import com.norrivo.snt.app.logic.interactions.UserInteractionHandlerImpl;
import com.norrivo.snt.app.logic.news.NewsCategoryNameProvider;

public class SpaceNewsModule extends AbstractModule {

	@Override
	protected void configure() {
		// The binding has no scope, so Guice calls get for each injection and each consumer
		// receives a new SourceProvider.
		bind(SourceProvider.class).toProvider(SourcesProvider.class);
		bind(UserInteractionHandler.class).toProvider(UserInteractionHandlerProvider.class);
	}
	
	private static class SourcesProvider implements Provider<SourceProvider> {
		
		@Inject NewsCategoryNameProvider nameProvider;
		
		@Override
		public SourceProvider get() {
			return new SourceProvider(nameProvider);
		}
	}
	
	private static class UserInteractionHandlerProvider implements Provider<UserInteractionHandler> {
		
		@Inject AnalyticsHelper analyticsHelper;
		
		@Override
		public UserInteractionHandler get() {
			return new UserInteractionHandlerImpl(analyticsHelper);
		}
	}
}
