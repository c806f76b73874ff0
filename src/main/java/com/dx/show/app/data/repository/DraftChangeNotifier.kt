package com.dx.show.app.data.repository

/**
 * The draft store's change count is the app's data change counter: the main screen reloads its
 * pending drafts when a draft is saved, cleared or discarded.
 */
internal typealias DraftChangeNotifier = DataChangeTracker
