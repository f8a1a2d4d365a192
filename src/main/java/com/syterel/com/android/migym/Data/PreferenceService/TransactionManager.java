/*
 * Persists purchase transactions as a single Java-serialized List in the file "migymPurchases"
 * inside the app's private "data" directory. Every public operation loads the whole list, changes
 * it in memory and writes the whole list back. Loading returns null when the file is absent and an
 * empty list when the file exists but cannot be read. Callers here treat null as "nothing stored
 * yet".
 */
package com.syterel.com.android.migym.Data.PreferenceService;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Data.datamodels.PurchaseState;
import com.syterel.com.android.migym.Data.datamodels.PurchaseType;
import com.syterel.com.android.migym.Data.datamodels.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class TransactionManager {

    /**
     * storeTransactionList and loadTransactionList both build the file path from these two names,
     * so renaming either leaves transactions written earlier unfound.
     */
    static final String PREFERENCES_PURCHASE = "migymPurchases";
    static final String PREFERENCES_DIRECTORY = "data";

    /**
     * Wraps the fields in a Transaction (constructor order: id, state, type, email) and appends it
     * through the list overload.
     */
    public static void storeTransaction(Context ctx, String transactionId, String email, PurchaseState state,PurchaseType type) {
        Transaction transaction = new Transaction(transactionId, state, type, email);
        storeTransaction(ctx, transaction);
    }

    /**
     * Appends by rewriting the whole list; the first transaction starts the list.
     */
    public static void storeTransaction(Context ctx, Transaction transaction) {
        // add transaction to list
        List<Transaction> storedTransactions = loadTransactionList(ctx);
        // Null means no file exists yet.
        if (storedTransactions == null) {
            storedTransactions = new ArrayList<>();
        }

        // IDs are not checked for duplicates. Storing the same ID twice keeps two entries;
        // updateTransaction then changes both and deleteTransaction removes both.
        storedTransactions.add(transaction);
        storeTransactionList(ctx, storedTransactions);
    }

    /**
     * Scans in stored order and returns the first transaction of the given type whose state is
     * Processing, Success, Failed or Expired. Any other state is skipped. Null means no match or
     * no file.
     */
    public static Transaction getTransactionForProcessingSuccessfulFailedOrExpiredState(Context ctx, PurchaseType type){
        List<Transaction> storedTransactions = loadTransactionList(ctx);


        if(storedTransactions !=null) {
            for(Transaction transaction : storedTransactions){
                if(transaction.getType() == type) {
                    if (transaction.getState() == PurchaseState.Processing || transaction.getState() == PurchaseState.Success || transaction.getState() == PurchaseState.Failed || transaction.getState() == PurchaseState.Expired){
                        return transaction;
                    }

                }
            }
        }

        return null;

    }



    public static void deleteTransaction(Context ctx, String transactionId) {
        // keep every transaction except the one to delete
        List<Transaction> storedTransactions = loadTransactionList(ctx);
        // With no file there is nothing to delete, and no empty file is created.
        if (storedTransactions == null) {
            return;
        }
        // The survivors go into a new list instead of being removed during the for-each, which
        // would throw ConcurrentModificationException.
        List<Transaction> listToStore = new ArrayList<>();

       for(Transaction transaction : storedTransactions){
           // The comparison calls equals on each stored ID, so a stored transaction with a null ID
           // would throw NullPointerException here.
           if(!transaction.getTransactionId().equals(transactionId)){
               listToStore.add(transaction);
           }
       }
        storeTransactionList(ctx, listToStore);
    }

    /**
     * Sets the state on every entry with the matching ID. The file is rewritten even when nothing
     * matched.
     */
    public static void updateTransaction(Context ctx, String transactionId,PurchaseState state){
        List<Transaction> storedTransactions = loadTransactionList(ctx);
        if (storedTransactions == null) {
            return;
        }

        for(Transaction transaction : storedTransactions){
            if(transaction.getTransactionId().equals(transactionId)){
                transaction.setState(state);
            }
        }
        storeTransactionList(ctx, storedTransactions);

    }

    /**
     * FileOutputStream truncates the file, so the written list replaces all earlier contents.
     * Write failures are only printed, so callers cannot tell that a change was lost.
     */
    private static void storeTransactionList(Context ctx, List<Transaction> listToStore) {
        Log.d("TransactionManager", "Stored Transactions Count: " +listToStore.size());

        File file = new File(ctx.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_PURCHASE);

        try {
            ObjectOutputStream objectStream = new ObjectOutputStream(new FileOutputStream(file));
            objectStream.writeObject(listToStore);
            objectStream.flush();
            objectStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Transaction must be Serializable. If a class change breaks deserialization, the resulting
     * exception is printed and an empty list is returned, and the next store then overwrites the
     * old entries.
     */
    private static List<Transaction> loadTransactionList(Context ctx) {
        List<Transaction> transactionList = null;

        File file = new File(ctx.getDir(PREFERENCES_DIRECTORY, Context.MODE_PRIVATE), PREFERENCES_PURCHASE);

        if (file.exists()) {
            try {
                ObjectInputStream objectStream = new ObjectInputStream(new FileInputStream(file));
                transactionList = (List<Transaction>) objectStream.readObject();
                objectStream.close();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // This branch is reached only when the file exists, so a file that exists but cannot
            // be read gives an empty list, while a missing file leaves null.
            if (transactionList == null) {
                transactionList = new ArrayList<>();
            } else {
                Log.d("TransactionManager", "Loaded Transactions Count: " + transactionList.size());
            }
        }

        return transactionList;
    }


}
