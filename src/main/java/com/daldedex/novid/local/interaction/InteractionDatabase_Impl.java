package com.daldedex.novid.local.interaction;

import android.content.Context;

import app.data.interaction.InteractionDao;
import app.data.interaction.InteractionDaoImpl;

import g.t.f_2;
import g.t.k_2;
import g.t.l_2;
import g.t.m_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class InteractionDatabase_Impl extends InteractionDatabase {

    public volatile InteractionDao _InteractionDao;

    @Override
    public g.w.a.c d(f_2 configuration) {

        Context _context;

        // The first string after the callback must equal the identity_hash inserted into
        // room_master_table in a; both use the same literal.
        m_2 _openHelper = new m_2(configuration, new m_2.a(1) {

            @Override
            public void a(g.w.a.b db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Interaction` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp_created_utc` TEXT NOT NULL, `interaction_json` TEXT NOT NULL, `is_uploaded` INTEGER NOT NULL, `timestamp_uploaded_utc` TEXT)");

                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row, so running this again
                // overwrites the row instead of adding one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '362f049a3f7304e0519c4af439c30930')");

            }

            @Override
            public void b(g.w.a.b db) {
                // Only the Interaction table is dropped; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `Interaction`");

                // A null list is skipped; a null entry in h throws NullPointerException.
                List<l_2.b> _l = InteractionDatabase_Impl.this.h;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.h.get(i));
                }
            }

            @Override
            public void c(g.w.a.b db) {
                List<l_2.b> _l = InteractionDatabase_Impl.this.h;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.h.get(i));
                }

            }

            @Override
            public void d(g.w.a.b db) {
                InteractionDatabase_Impl.this.a_4 = db;
                InteractionDatabase_Impl.this.i(db);

                List<l_2.b> _l = InteractionDatabase_Impl.this.h;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.h.get(i));
                }

            }

            @Override
            public void e(g.w.a.b _db) {

            }

            @Override
            public void f(g.w.a.b db) {
                g.t.t.b.a(db);
            }

            @Override
            public m_2.b g(g.w.a.b db) {
                HashMap<String, g.t.t.c.a> _hm = new HashMap<>(5);

                // Must stay in step with the CREATE TABLE in a: timestamp_uploaded_utc is the only
                // nullable column there and the only one passed false here.
                _hm.put("local_id", new g.t.t.c.a("local_id", "INTEGER", true, 1, null, 1));
                _hm.put("timestamp_created_utc", new g.t.t.c.a("timestamp_created_utc", "TEXT", true, 0, null, 1));
                _hm.put("interaction_json", new g.t.t.c.a("interaction_json", "TEXT", true, 0, null, 1));
                _hm.put("is_uploaded", new g.t.t.c.a("is_uploaded", "INTEGER", true, 0, null, 1));
                _hm.put("timestamp_uploaded_utc", new g.t.t.c.a("timestamp_uploaded_utc", "TEXT", false, 0, null, 1));

                HashSet<g.t.t.c.b> _hs = new HashSet<>(0);

                HashSet<g.t.t.c.d> _hd = new HashSet<>(0);

                g.t.t.c _c1 = new g.t.t.c("Interaction", _hm, _hs, _hd);

                g.t.t.c _c2 = g.t.t.c.a(db, "Interaction");

                // Any difference between the expected table and the one read from db fails, and
                // the message includes both for comparison.
                if (!_c1.equals(_c2))
                    return new m_2.b(false, "Interaction(com.daldedex.novid.local.interaction.Interaction).\n Expected:\n" + _c1 + "\n Found:\n" + _c2);


                return new m_2.b(true, null);
            }
        }, "362f049a3f7304e0519c4af439c30930", "8c3958484f37690151ab4897c9dd7701");
        
        _context = configuration.b;
        String _name = configuration.c;
        // A null context throws before any config is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        } else {
            g.w.a.c.b _config = new g.w.a.c.b(_context, _name, _openHelper, false);
            return configuration.a.create(_config);
        }
    }

    @Override
    public k_2 c() {
        HashMap<String, String> _hs = new HashMap<>(0);

        HashMap<String, Set<String>> _hashTables = new HashMap<>(0);

        return new k_2(this, _hs, _hashTables, "Interaction");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> e() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();

        map.put(InteractionDao.class, Collections.emptyList());
        
        return map;
    }

//    MARK: InteractionDao

    @Override
    public InteractionDao interactionDao() {

        // The volatile field is read once into a local on the fast path. The synchronized re-check
        // makes sure only one InteractionDaoImpl is ever created and published.
        InteractionDao fb = _InteractionDao;

        if (fb != null)
            return fb;

        synchronized (this) {

            if (_InteractionDao == null)
                _InteractionDao = new InteractionDaoImpl(this);

            return _InteractionDao;

        }

    }

}
