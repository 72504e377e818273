/*
 * Stand-in for Firebase Realtime Database (not served here): one in-process tree per app
 * process, seeded when it is first made, with the members that the app and FirebaseUI call.
 */
package com.google.firebase.database;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.ProcessApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Application application;
    final Map<String, Object> root = new TreeMap<>(Node.KEYS);
    final List<Query.Registration> registrations = new ArrayList<>();
    final List<Object[]> onDisconnectWrites = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(Application application) {
        this.application = application;
        seed();
    }

    /** One tree per app process: a new application (a new test) gets a new, seeded tree. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ProcessApplication.get();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    /** Accepted: the tree lives in memory for the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The server's start state: the version gate and the avatars that sign-up offers. */
    private void seed() {
        write(Node.path("RoomGeneral/appVersion"), 30L);
        String[] avatars = {"avatar_red.png", "avatar_green.png", "avatar_blue.png", "avatar_yellow.png"};
        for (int i = 0; i < avatars.length; i++) {
            write(Node.path("profilepics/avatar" + (i + 1) + "/photoUrl"), avatarUri(avatars[i]));
        }
    }

    /** The seed's avatar images ship beside this class and are served as files of the app. */
    private String avatarUri(String name) {
        File file = new File(application.getFilesDir(), "seed/" + name);
        if (!file.exists()) {
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream(name);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return Uri.fromFile(file).toString();
    }

    /** Writes a value already in tree form (null removes), then tells the listeners. */
    void write(List<String> path, Object value) {
        synchronized (root) {
            Node.put(root, path, value);
        }
        List<Query.Registration> toNotify;
        synchronized (registrations) {
            toNotify = new ArrayList<>(registrations);
        }
        for (Query.Registration registration : toNotify) {
            mainHandler.post(registration::deliver);
        }
    }

    Object read(List<String> path) {
        synchronized (root) {
            return Node.copy(Node.get(root, path));
        }
    }

    void register(Query.Registration registration) {
        synchronized (registrations) {
            registrations.add(registration);
        }
        mainHandler.post(registration::deliver);
    }

    void unregister(Object listener) {
        synchronized (registrations) {
            for (Query.Registration registration : registrations) {
                if (registration.listener == listener) registration.active = false;
            }
            registrations.removeIf(registration -> registration.listener == listener);
        }
    }
}
