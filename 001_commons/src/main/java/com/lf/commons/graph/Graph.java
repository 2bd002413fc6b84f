package com.lf.commons.graph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Diese Klasse realisiert einen gerichteten Graph in einer Adjazenzliste.
 *  Dazu werden die Operationen Einfuegen und Suchen unterstuetzt,
 *  sowie diverse utilities zum Handling der Adjazenzliste beigestellt
 */
public class Graph {

  /**
   * Maps each vertex to its successor array, and vertices used as keys must be non-null.
   */
  protected Hashtable adjacency;
  /**
   * Keeps insertion order for iteration, and calling addEdge twice for one vertex adds it twice
   * here but replaces its edges.
   */
  protected Vector vertices;


  /**
   *  Konstruktor
   */
  public Graph() {
    // dimension Datenstrukturen
    this.adjacency = new Hashtable(0);
    this.vertices = new Vector(0);
  } // END: Konstruktor


  protected void finalize()throws Throwable {
    super.finalize();  
    adjacency.clear();
    vertices.removeAllElements();
  }


  /**
   *  Setzt die Kanten des angegebenen Knotens, das heisst, legt die
   *  Nachfolger des Knotens fest.
   *
   *  @param  vertex  der Knoten fuer den die Kanten eingefuegt werden sollen
   *  @param  edges   die Ziele der Kanten (die Nachfolger)
   */
  public void addEdge(Object vertex, Object[] edges) {
    // Hashtable rejects null keys and values, and the check fails before either structure changes.
    if(vertex==null || edges==null)
      throw new NullPointerException();
    // speichert den Ausgangsknoten und seine Zielknoten in der Adjazenzliste
    adjacency.put(vertex, edges);
    // speichert den Ausgangsknoten
    vertices.addElement(vertex);
  } // END: addEdge()


  public Object[] getEdges(Object vertex) {
    return (Object[])adjacency.get(vertex);
  }


  public Object[] getVertices() {
    Object[] objects = new Object[vertices.size()];
    for(int i=0, l=objects.length; i<l; i++)
      objects[i] = vertices.elementAt(i);
    return objects;
  }


  /**
   *  Liefert alle Ausgangsknoten, die ueber ihre Kanten wieder erreicht werden.
   */
  public Vector getCyclicVertices() {
    // Vertices, die bereits besucht wurden
    Vector visits = new Vector(0);
    // Liste der zyklischen Vertices
    Vector cycles = new Vector(0);
    // alle Ausgangsknoten als Startvertex durch
    Iterator vertices = this.vertices.iterator();
    Object vertex;
    while(vertices.hasNext()) {
      vertex = vertices.next();
      // Cycles are searched from each vertex separately, so visits is emptied between start
      // vertices.
      findCycles(vertex, vertex, visits, cycles);
      visits.removeAllElements();
    }
    return cycles;
  }


  /**
   *  Privat zur Unterstuetzung bei der Zykluserkennung, traegt den Startknoten
   *  in cycles ein, sobald er von vertex aus wieder erreicht wird
   */
  private void findCycles(Object start, Object vertex, Vector visits, Vector cycles) {
    // Each vertex of a search is visited once, which also ends recursion on cycles that do not
    // pass through start.
    visits.addElement(vertex);
    // die von diesem Knoten ausgehenden Kanten durchgehen
    Object[] adjacency = (Object[])this.adjacency.get(vertex);
    // Any edge target without its own addEdge entry gets a null array, and this line then throws
    // NullPointerException.
    for(int i=0; i<adjacency.length; i++) {
      // One start can be added several times when it is reached by more than one edge.
      if(adjacency[i]==start)
        cycles.addElement(start);
      if(!visits.contains(adjacency[i]))
        findCycles(start, adjacency[i], visits, cycles);
    }
  }


  /**
   *  Erstellt eine Liste, welche die Knotenmenge des Graphen topologisch
   *  sortiert enthaelt
   *
   *  @param toplevelOnly bei true wird die Liste in Besuchsreihenfolge (Nachfolger
   *  vor ihren Vorgaengern) geliefert, bei false in umgekehrter Reihenfolge
   */
  public Vector topologicalSort(boolean toplevelOnly) {
    Vector sorted = new Vector(0);
    // alle Knoten durchsuchen
    Iterator vertices = this.vertices.iterator();
    Object vertex;
    while(vertices.hasNext()) {
      vertex = vertices.next();
      // A vertex already output was fully processed, so it is skipped.
      if(!sorted.contains(vertex))
        visit(vertex, sorted);
    }
    // Sortierung umdrehen
    if(!toplevelOnly) {
      Vector temp;
      int l = sorted.size();
      temp = new Vector(l);
      // Inserting each element at index 0 reverses the list, for example [c, b, a] becomes [a, b,
      // c].
      for(int i=0; i<l; i++)
        temp.insertElementAt(sorted.elementAt(i), 0);
      sorted.removeAllElements();
      sorted = temp;
    }
    return sorted;
  }  
  private void visit(Object vertex, Vector sorted) {
    // alle von diesem Knoten aus adjazenten Knoten durchsuchen
    Object[] adjacents = (Object[])adjacency.get(vertex);
    for(int i=0, l=adjacents.length; i<l; i++)
      if(!sorted.contains(adjacents[i]))
        visit(adjacents[i], sorted);
    // A vertex is added after all its successors, so the sorted list is in post-order.
    sorted.addElement(vertex);
  }

  /**
   *  Dient zum debuggen
   */
  public void printGraph() {
    System.out.println("Number of adjacency lists: "+adjacency.size());
    int i = 1;
    Object vertex;
    Object[] edges;
    Enumeration vertices = adjacency.keys();
    while(vertices.hasMoreElements()) {
      vertex = vertices.nextElement();
      edges = (Object[])adjacency.get(vertex);
      System.out.println(i+": "+vertex.toString());
      for(int j=0;j<edges.length;j++)
        System.out.println("-----> "+edges[j].toString());
      i++;
    }
  }




  /**
   *  Vertices by the keys that edges may name instead of the vertex (see resolve)
   */
  protected Hashtable keys = new Hashtable(0);

  public void addVertex(Object key, Object vertex, Object[] edges) {
    keys.put(key, vertex);
    addEdge(vertex, edges);
  }

  /**
   *  Replaces each edge target given as a key by its vertex; a key of no vertex becomes an
   *  UnresolvedEntry node.
   */
  public void resolve() {
    for(Object vertex : getVertices()) {
      Object[] edges = getEdges(vertex);
      for(int i=0; i<edges.length; i++) {
        if(adjacency.containsKey(edges[i]))
          continue;
        Object target = keys.get(edges[i]);
        if(target == null) {
          target = new com.lf.commons.util.UnresolvedEntry(edges[i]);
          addVertex(edges[i], target, new Object[0]);
        }
        edges[i] = target;
      }
    }
  }

  public Vector getNodes() {
    return new Vector(vertices);
  }

  public Vector findCycles() {
    return getCyclicVertices();
  }

  public Vector sortTopologically(boolean toplevelOnly) {
    return topologicalSort(toplevelOnly);
  }

} // END: Graph
