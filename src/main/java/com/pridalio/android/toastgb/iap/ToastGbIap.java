package com.pridalio.android.toastgb.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class to process the In-App Purchase services.
 * <p>
 * This class provides functionalities to query the product information and request the payment process for the inventory products.
 * </p>
 *
 */
public final class ToastGbIap
{
    /**
     * The key of the ToastGbIap SDK extra data named {@code UserID}.
     */
    public static final String EXTRA_USER_ID = "UserID";

    /**
     * The key of the ToastGbIap SDK extra data named {@code AppID}.
     */
    public static final String EXTRA_APP_ID = "AppID";

    /**
     * Read and written only under the class lock.
     */
    private static boolean sInitialized;
    /**
     * Set by purchase() and cleared when a result completes the launched purchase, or when the
     * launch itself throws. While it is set, further purchase() calls throw.
     */
    private static final AtomicBoolean sPurchaseProcessing = new AtomicBoolean();
    /**
     * Guards the three launched-purchase fields together with the clearing of sPurchaseProcessing.
     */
    private static final Object sPurchaseInProcessLock = new Object();

    @Nullable
    private static IapModuleContainer sContainer;

    @Nullable
    private static ToastGbIapPurchaseUpdatedListener sPurchaseUpdatedListener;

    @Nullable
    private static String sLaunchedProductId;
    @Nullable
    private static String sLaunchedStoreCode;
    @Nullable
    private static ToastGbIapPurchaseResponseListener sLaunchedPurchaseResponseListener;

    /**
     * Every module reports through this listener. For the store of the pending purchase, the first
     * failure counts as that purchase's outcome; otherwise the first success for the launched
     * product does. That one result goes only to the purchase listener, and the rest go to the
     * updated listener.
     */
    private static final ToastGbIapPurchasesUpdatedListener sInternalPurchasesUpdatedListener = new ToastGbIapPurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated( @NonNull final String storeCode, @NonNull final List<ToastGbIapPurchaseResult> results )
        {
            int resultIndex = -1;
            // With no pending purchase, sLaunchedStoreCode is null and this is false, so all
            // results go to the updated listener.
            if ( storeCode.equalsIgnoreCase( sLaunchedStoreCode ) ) {
                // Any failure from the launched store is taken as the pending purchase's result,
                // even one for another product.
                resultIndex = findFailedPurchase( results );
                if ( resultIndex == -1 && sLaunchedProductId != null ) {
                    resultIndex = findPurchaseOfProduct( results, sLaunchedProductId );
                }
            }

            if ( resultIndex != -1 ) {
                final ToastGbIapPurchaseResult result = results.get( resultIndex );
                // Calling and clearing under the lock means only one result completes a pending
                // purchase. Clearing sPurchaseProcessing last is what lets the next purchase()
                // through.
                synchronized ( sPurchaseInProcessLock ) {
                    if ( sLaunchedPurchaseResponseListener != null ) {
                        sLaunchedPurchaseResponseListener.onPurchaseResponse( storeCode, result, result.getPurchase() );

                        sLaunchedProductId = null;
                        sLaunchedStoreCode = null;
                        sLaunchedPurchaseResponseListener = null;
                        sPurchaseProcessing.set( false );
                    }
                }
                // Removed whether or not a listener took it, so the matched result never reaches
                // the updated listener as well. This changes the list the module passed in.
                results.remove( resultIndex );
            }

            if ( !results.isEmpty() ) {
                notifyPurchasesUpdated( storeCode, results );
            }
        }
    };

    /**
     * Runs the specified task on the UI thread and waits until the task is complete.
     * If the current thread is the UI thread already, runs the task immediately.
     *
     * @param task Task to run
     * @throws InterruptedException If the thread is interrupted.
     */
    private static void callSyncOnUiThread( @NonNull final Runnable task ) throws InterruptedException
    {
        // On the UI thread the task runs inline, because posting it and then waiting would block
        // the thread that has to run it.
        if ( !UiThreadHelper.isOnUiThread() ) {
            // Not on the UI thread: post the task and wait for it to finish.
            final Object lock = new Object();
            // A one-element array lets the anonymous Runnable set the flag. It is read and written
            // only under the lock.
            final boolean[] done = { false };
            UiThreadHelper.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized ( lock ) {
                        task.run();
                        done[0] = true;
                        lock.notify();
                    }
                }
            } );
            synchronized ( lock ) {
                // The loop handles spurious wakeups and the case where the task finished before
                // this thread began waiting.
                while ( !done[0] ) {
                    lock.wait();
                }
            }
        } else {
            // If current thread is main thread already.
            task.run();
        }
    }

    /**
     * Disposes all modules in the specified container.
     *
     * @param container The container to dispose.
     * @throws InterruptedException If the thread is interrupted.
     */
    private static void dispose( @NonNull final IapModuleContainer container ) throws InterruptedException
    {
        callSyncOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                for ( final IapModule module : container.getAll() ) {
                    module.dispose();
                }
            }
        } );
    }

    private static int findFailedPurchase( @NonNull final List<ToastGbIapPurchaseResult> results )
    {
        for ( int i = 0; i < results.size(); i++ ) {
            final ToastGbIapPurchaseResult result = results.get( i );
            if ( result.isFailure() ) {
                return i;
            }
        }
        return -1;
    }

    private static int findPurchaseOfProduct( @NonNull final List<ToastGbIapPurchaseResult> results, @NonNull final String productId )
    {
        for ( int i = 0; i < results.size(); i++ ) {
            final ToastGbIapPurchaseResult result = results.get( i );
            if ( result.isSuccess() ) {
                final ToastGbIapPurchase purchase = result.getPurchase();
                if ( purchase != null && purchase.getProductId().equalsIgnoreCase( productId ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the {@link IapModule} for the store of the specified store code.
     *
     * @param storeCode The store code.
     * @return {@link IapModule} for the given store code.
     * @throws IllegalStateException The call failed because the in-app purchase service is currently not available.
     *                               You must activate the service in advance by calling {@link #initialize(ToastGbIapConfiguration)}.
     */
    @NonNull
    private static IapModule getModule( @NonNull final String storeCode )
    {
        synchronized ( ToastGbIap.class ) {
            // Throws until initialize() has run at least once.
            if ( sContainer == null ) {
                throw new IllegalStateException( "The in-app purchase service is not valid. You must activate the service by calling ToastGbIap.initialize()." );
            } else {
                return sContainer.get( storeCode );
            }
        }
    }

    /**
     * Returns the version of this SDK.
     *
     * @return The version of this SDK.
     */
    public static String getSdkVersion()
    {
        return "0.9.9";
    }

    /**
     * The initialization method of the SDK.
     * <p>
     * Initializes the SDK with the specified configuration and activates the service.
     * </p>
     *
     * @param configuration The configuration object for the initialization.
     */
    public static void initialize( @NonNull final ToastGbIapConfiguration configuration )
    {
        synchronized ( ToastGbIap.class ) {
            Validate.notNull( configuration, "ToastGbIapConfiguration cannot be null." );

            // Re-initialization disposes the old modules first, so they are not left active
            // alongside the new ones.
            if ( sContainer != null ) {
                try {
                    dispose( sContainer ); // Dispose the modules of the previous container.
                } catch ( final InterruptedException e ) {
                    e.printStackTrace();
                }
            }

            sContainer = IapModuleContainer.create( configuration );

            try {
                // If interrupted while waiting, the posted task still runs later, but sInitialized
                // is set before it may have finished.
                initialize( sContainer );
            } catch ( final InterruptedException e ) {
                e.printStackTrace();
            }
            sInitialized = true;
        }
    }

    private static void initialize( @NonNull final IapModuleContainer container ) throws InterruptedException
    {
        callSyncOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                for ( final IapModule module : container.getAll() ) {
                    // Debug mode is read only here. A later change reaches the modules only when
                    // initialize() is called again.
                    module.setDebugMode( ToastSdk.isDebugMode() );
                    module.setPurchasesUpdatedListener( sInternalPurchasesUpdatedListener );
                    module.initialize();
                }
            }
        } );
    }

    /**
     * Identifies whether the SDK has been initialized.
     *
     * @return {@code true} if the SDK has been initialized, {@code false} if not.
     */
    public static boolean isInitialized()
    {
        synchronized ( ToastGbIap.class ) {
            return sInitialized;
        }
    }

    private static void notifyPurchasesUpdated( @NonNull final String storeCode, @NonNull final List<ToastGbIapPurchaseResult> results )
    {
        // The listener runs while the class lock is held. A listener that waits on another thread
        // calling initialize() or getModule() would deadlock.
        synchronized ( ToastGbIap.class ) {
            if ( sPurchaseUpdatedListener != null ) {
                for ( int i = 0; i < results.size(); i++ ) {
                    sPurchaseUpdatedListener.onPurchaseUpdated( storeCode, results.get( i ) );
                }
            }
        }
    }

    /**
     * Purchases a product.
     *
     * @param activity The activity that launches the purchase flow.
     * @param storeCode The store code to purchase a product.
     * @param purchaseFlowParams Purchase parameter includes purchase data regarding products to purchase.
     * @param purchaseResponse A response listener for a purchase request.
     * @throws ToastGbInProgressException If the product purchase has already been requested.
     */
    public static void purchase( @NonNull final Activity activity, @NonNull final String storeCode, @NonNull final ToastGbIapPurchaseFlowParams purchaseFlowParams,
                                 @NonNull final ToastGbIapPurchaseResponseListener purchaseResponse ) throws ToastGbInProgressException
    {
        // The atomic compare-and-set keeps two concurrent calls from both launching a flow.
        if ( !sPurchaseProcessing.compareAndSet( false, true ) ) {
            throw new ToastGbInProgressException( "User already processing the purchase order." );
        }

        // The fields are set before the flow launches, so a result that arrives during
        // launchPurchaseFlow finds them.
        synchronized ( sPurchaseInProcessLock ) {
            sLaunchedPurchaseResponseListener = purchaseResponse;
            sLaunchedStoreCode = storeCode;
            sLaunchedProductId = purchaseFlowParams.getProductId();
        }

        try {
            getModule( storeCode ).launchPurchaseFlow( activity, purchaseFlowParams );
        } catch ( final RuntimeException e ) {
            synchronized ( sPurchaseInProcessLock ) {
                sLaunchedProductId = null;
                sLaunchedStoreCode = null;
                sLaunchedPurchaseResponseListener = null;
                sPurchaseProcessing.set( false );
            }
            throw e;
        }
    }

    /**
     * Requests for activated purchases.
     *
     * @param activity An activity of the main view which initiates the purchase flow.
     * @param storeCode The store code to request for activated purchases.
     * @param purchasesResponseListener Callback function.
     */
    public static void requestActivatedPurchases( @NonNull final Activity activity, @NonNull final String storeCode,
                                                  @NonNull final ToastGbIapPurchasesResponseListener purchasesResponseListener )
    {
        getModule( storeCode ).requestActivatedPurchases( activity, purchasesResponseListener );
    }

    /**
     * Requests for consumable purchases.
     *
     * @param activity An activity of the main view which initiates the purchase flow.
     * @param storeCode The store code to request for consumable purchases.
     * @param purchasesResponseListener Callback function.
     */
    public static void requestConsumablePurchases( @NonNull final Activity activity, @NonNull final String storeCode,
                                                   @NonNull final ToastGbIapPurchasesResponseListener purchasesResponseListener )
    {
        getModule( storeCode ).requestConsumablePurchases( activity, purchasesResponseListener );
    }

    /**
     * Requests product details registered on a store.
     *
     * @param activity An activity of the main view which initiates the purchase flow.
     * @param storeCode The store code to query for product details.
     * @param productDetailsResponseListener Callback function.
     */
    public static void requestProductDetails( @NonNull final Activity activity, @NonNull final String storeCode,
                                              @NonNull final ToastGbIapProductDetailsResponseListener productDetailsResponseListener )
    {
        getModule( storeCode ).requestProductDetails( activity, productDetailsResponseListener );
    }

    /**
     * Sets purchase information.
     *
     * @param storeCode The store code, such as {@code "ONGATE"}.
     * @param extraData Purchase information, such as {@code ToastGbIap.EXTRA_USER_ID}.
     */
    public static void setExtraData( @NonNull String storeCode, @Nullable Map<String, Object> extraData )
    {
        // Only the ONGATE store and only its UserID entry are used; other stores and keys are
        // ignored. The value must be a String, or the cast throws ClassCastException.
        if ( "ONGATE".equalsIgnoreCase( storeCode ) &&
                extraData != null && extraData.containsKey( EXTRA_USER_ID ) ) {
            final String userId = (String) extraData.get( EXTRA_USER_ID );
            final IapModule module = getModule( "ONGATE" );
            module.setUserId( userId );
        }
    }

    /**
     * Sets a listener to be notified if purchase data is updated.
     *
     * @param listener A listener to be notified if purchase data is updated.
     */
    public static void setPurchaseUpdatedListener( @Nullable ToastGbIapPurchaseUpdatedListener listener )
    {
        synchronized ( ToastGbIap.class ) {
            sPurchaseUpdatedListener = listener;
        }
    }
}
