/*
 * Sealed base for main-thread coroutine dispatchers that also implement Delay, so every subclass
 * must live in this package and module.
 */
package app.main

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
